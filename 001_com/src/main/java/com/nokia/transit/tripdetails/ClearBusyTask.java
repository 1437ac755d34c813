/*
 * Timer task that clears a list canvas's busy flag 250 ms after dismissOverlay, so input resumes.
 */
package com.nokia.transit.tripdetails;

import java.util.TimerTask;

final class ClearBusyTask extends TimerTask {

    private final ListCanvas screen;

    ClearBusyTask(ListCanvas screen) {
        this.screen = screen;
    }

    public final void run() {
        ListCanvas.clearBusyFlag(this.screen, false);
    }
}
