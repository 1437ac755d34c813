package com.nokia.route;

/**
 * Listener to get notifications about RouteCalculator calculateRoute events.
 *
 * @see RouteCalculator
 * @see CalculatedRoute
 * @see RouteOptions
 *
 */
public interface RouteCallback {
    /**
     * This method will be called when routes are received.
     *
     * @param routes An array of calculated routes.
     */
    void onRoutesReceived(CalculatedRoute[] routes);

    /**
     * This method is called when route calculation fails.
     */
    void onRequestFailed();
}
