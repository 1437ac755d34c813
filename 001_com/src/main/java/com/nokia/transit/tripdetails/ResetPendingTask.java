/*
 * Timer task scheduled 250 ms after releaseItem, outside locked mode; it clears the canvas's busy
 * flag again.
 */
package com.nokia.transit.tripdetails;

import java.util.TimerTask;

final class ResetPendingTask extends TimerTask {

    private final ListCanvas screen;

    ResetPendingTask(ListCanvas screen) {
        this.screen = screen;
    }

    public final void run() {
        ListCanvas.clearBusyFlag(this.screen, false);
    }
}
