/*
 * Holds a route's shape points and its bounds. The shape starts as an empty array and cannot be
 * set to null, while the bounds stay null until they are set.
 */
package com.nokia.route;

import com.nokia.maps.service.GeoBounds;
import com.nokia.maps.service.GeoPoint;

/**
 * CalculatedRoute holds a calculated route: its shape and the bounds around it.
 *
 */
public class CalculatedRoute {

    private GeoPoint[] shape = new GeoPoint[0];

    private GeoBounds routeLocation;

    public GeoPoint[] getShape() {
        return shape;
    }

    public GeoBounds getRouteLocation() {
        return routeLocation;
    }

    /**
     * Checks only that the array exists and has at least two entries; a single waypoint throws. It
     * leaves this route's fields untouched.
     */
    public void validateWaypoints(WaypointInfo[] points) {
        if (points == null) {
            throw new IllegalArgumentException("waypoints is null");
        }

        if (points.length < 2) {
            throw new IllegalArgumentException("2 points is minimum");
        }
    }

    /**
     * Stores the given array by reference, not as a copy.
     */
    public void setShape(GeoPoint[] shape) {
        if (shape == null) {
            throw new IllegalArgumentException("shape is null");
        }
        this.shape = shape;
    }

    public void setRouteLocation(GeoBounds bound) {
        this.routeLocation = bound;
    }

}
