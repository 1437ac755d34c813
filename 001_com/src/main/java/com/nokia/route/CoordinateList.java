/*
 * Collects non-null GeoPoints in insertion order and returns them as an array.
 */
package com.nokia.route;

import com.nokia.maps.service.GeoPoint;

import java.util.Vector;

/**
 * CoordinateList provides a list with coordinates for the route calculation.
 *
 * @see RouteCalculator
 * @see GeoPoint
 */

public final class CoordinateList {
    private Vector coordinates;

    public CoordinateList() {
        coordinates = new Vector();
    }

    /**
     * Rejecting null here means every entry that getCoordinates returns is non-null.
     */
    public final void addCoordinate(final GeoPoint coordinate) {
        if (coordinate == null) {
            throw new IllegalArgumentException("coordinate is null");
        }

        coordinates.addElement(coordinate);
    }

    /**
     * Each call returns a new array, so later additions do not change an array already returned.
     * An empty list gives a zero-length array.
     */
    public final GeoPoint[] getCoordinates() {
        GeoPoint[] coordinateArray = new GeoPoint[coordinates.size()];
        coordinates.copyInto(coordinateArray);

        return coordinateArray;
    }
}
