/*
 * Timer task that calls DepartureCanvas.clearBlinking with false on its canvas, then asks that
 * canvas to repaint so the change shows.
 */
package com.nokia.transit.tripdetails;

import java.util.TimerTask;

final class ClearFlagTask extends TimerTask {
    private final DepartureCanvas screen;

    ClearFlagTask(DepartureCanvas screen) {
        this.screen = screen;
    }

    public final void run() {
        DepartureCanvas.clearBlinking(this.screen, false);
        this.screen.repaint();
    }
}
