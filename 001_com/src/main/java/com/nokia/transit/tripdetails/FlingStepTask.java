package com.nokia.transit.tripdetails;

import java.util.TimerTask;

/**
 * refresh is true when reaching -40 should trigger the header refresh.
 */
final class FlingStepTask extends TimerTask {

    private final boolean refresh;
    private final ListCanvas screen;

    FlingStepTask(ListCanvas screen, boolean refresh) {
        this.screen = screen;
        this.refresh = refresh;
    }

    public final void run() {
        ListCanvas.flingStep(this.screen, this.refresh);
    }
}
