/*
 * Timer task that only asks its departures canvas to repaint, each time the timer fires.
 */
package com.nokia.transit.tripdetails;

import java.util.TimerTask;

final class RepaintTask extends TimerTask {
    private final DepartureCanvas screen;

    RepaintTask(DepartureCanvas screen) {
        this.screen = screen;
    }

    public final void run() {
        screen.repaint();
    }
}
