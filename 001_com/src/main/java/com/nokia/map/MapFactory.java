package com.nokia.map;

import com.nokia.maps.service.GeoPoint;

/**
 * MapCanvas uses a RenderFactory built from screen mode and canvas size, and takes its MapViewport
 * from createView.
 */
public abstract class MapFactory {
    /**
     * Creates a view that can be manipulated.
     */
    public abstract MapViewport createView();

    /**
     * Uses a radius in metres and a centre GeoPoint to create a circular location.
     */
    public abstract ZoomableLocation createLocation(double radius, GeoPoint center);

    /**
     * Uses a GeoPoint array to create a location from a path.
     */
    public abstract ZoomableLocation createLocationFromPath(GeoPoint[] coords);

    /**
     * Creates a push interpreter. Data is fed to it as it is used to
     * calculate a Locatable.
     */
    public abstract LocationSink createLocationSink();
}
