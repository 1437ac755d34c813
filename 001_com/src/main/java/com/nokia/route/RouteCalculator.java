package com.nokia.route;

/**
 * Route calculator.
 *
 * @see RouteOptions
 */
public interface RouteCalculator {

    /**
     * Submits calculation and sets up listener.
     *
     * @param coordinates List of coordinates
     * @param options Optional calculations attributes
     * @param callback Listener to receive events from calculator
     *
     */
    void calculateRoute(final CoordinateList coordinates, final RouteOptions options, final RouteCallback callback);
}
