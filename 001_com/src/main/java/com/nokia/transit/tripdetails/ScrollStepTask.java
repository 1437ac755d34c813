package com.nokia.transit.tripdetails;

import java.util.TimerTask;

/**
 * target is the scroll offset to reach; each tick moves 15 px.
 */
final class ScrollStepTask extends TimerTask {

    private final int target;
    private final ListCanvas screen;

    ScrollStepTask(ListCanvas screen, int target) {
        this.screen = screen;
        this.target = target;
    }

    public final void run() {
        ListCanvas.scrollStep(this.screen, this.target);
    }
}
