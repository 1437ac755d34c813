package com.nokia.transit.tripdetails;

import java.util.TimerTask;

/**
 * finished is true when reaching -40 should trigger the header refresh.
 */
final class FlingStepTask extends TimerTask {

    private final boolean finished;
    private final ListCanvas screen;

    FlingStepTask(ListCanvas screen, boolean finished) {
        this.screen = screen;
        this.finished = finished;
    }

    public final void run() {
        ListCanvas.flingStep(this.screen, this.finished);
    }
}
