package com.nokia.transit.tripdetails;

import java.util.TimerTask;

/**
 * step holds the target offset, not the step size; each tick moves 15 px.
 */
final class ScrollStepTask extends TimerTask {

    private final int step;
    private final ListCanvas screen;

    ScrollStepTask(ListCanvas screen, int step) {
        this.screen = screen;
        this.step = step;
    }

    public final void run() {
        ListCanvas.scrollStep(this.screen, this.step);
    }
}
