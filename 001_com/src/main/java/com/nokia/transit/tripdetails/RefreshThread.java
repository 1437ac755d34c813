package com.nokia.transit.tripdetails;

/**
 * Loads the map away from the constructor's thread, then repaints so the loaded map appears.
 */
final class RefreshThread extends Thread {
    private final DeparturesScreen screen;

    RefreshThread(DeparturesScreen screen) {
        this.screen = screen;
    }

    public final void run() {
        DeparturesScreen.getRefreshPanel(this.screen).loadMap();
        this.screen.repaint();
    }
}
