/*
 * Timer task that repaints the current screen through LoadingOverlay.tickRepaint on each tick.
 */
package com.nokia.transit.ui.widget;

import java.util.TimerTask;

final class OverlayTask extends TimerTask {

    private final LoadingOverlay overlay;

    OverlayTask(LoadingOverlay overlay) {
        this.overlay = overlay;
    }

    public final void run() {
        LoadingOverlay.tickRepaint(overlay);
    }
}
