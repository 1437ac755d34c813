package com.nokia.transit.tripdetails;

/**
 * Loads the map away from the constructor's thread, then makes it tappable (it opens the nearby
 * map) and repaints so the loaded map appears.
 */
final class RefreshThread extends Thread {
    private final DeparturesScreen screen;

    RefreshThread(DeparturesScreen screen) {
        this.screen = screen;
    }

    public final void run() {
        DeparturesScreen.getRefreshPanel(this.screen).loadMap();
        DeparturesScreen.getRefreshPanel(this.screen).setVisible(true);
        this.screen.repaint();
    }
}
