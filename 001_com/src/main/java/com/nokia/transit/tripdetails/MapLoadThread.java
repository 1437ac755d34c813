package com.nokia.transit.tripdetails;

/**
 * Loads the map away from the constructor's thread, then makes it tappable (it opens the nearby
 * map) and repaints so the loaded map appears.
 */
final class MapLoadThread extends Thread {
    private final DeparturesScreen screen;

    MapLoadThread(DeparturesScreen screen) {
        this.screen = screen;
    }

    public final void run() {
        DeparturesScreen.getMapView(this.screen).loadMap();
        DeparturesScreen.getMapView(this.screen).setVisible(true);
        this.screen.repaint();
    }
}
