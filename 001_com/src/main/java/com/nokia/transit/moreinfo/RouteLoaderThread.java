/*
 * Runs one station lookup off the UI thread for a CurrentCityScreen and passes the outcome back
 * through that screen's static helpers. A result with cities applies the first city as the route;
 * an empty result shows the last known start name and the no-coverage label. Each of the four
 * checked lookup failures sends a push notification and logs a warning. In all these cases the
 * spinner is stopped at the end.
 */
package com.nokia.transit.moreinfo;

import com.nokia.transit.core.TransitApp;
import com.nokia.transit.exception.NoConnectionException;
import com.nokia.transit.exception.NotFoundException;
import com.nokia.transit.exception.ParseException;
import com.nokia.transit.exception.TimeoutException;
import com.nokia.transit.location.LocationService;
import com.nokia.transit.logging.AsyncLogger;
import com.nokia.transit.model.Transfer;
import com.nokia.transit.model2.WaypointList;

/**
 * Work thread to load current city route.
 * <p>
 * Loads one route from backend for current city, and updates loading status
 * at the same time.
 * </p>
 */
final class RouteLoaderThread extends Thread {

    private final Transfer request;
    private final CurrentCityScreen screen;

    RouteLoaderThread(final CurrentCityScreen screen, final Transfer location) {
        super();
        this.screen = screen;
        request = location;
    }

    public final void run() {
        try {
            final WaypointList stations = BaseInfoScreen.fetchStationsNear(request);
            // Only the first city is used; any further cities are ignored.
            if (stations.getCityCount() > 0) {
                CurrentCityScreen.applyRoute(screen, stations.getCity(0));
            } else {
                // Falls back to an empty name when there is no last location.
                String message = "";
                if (LocationService.getLastLocation() != null) {
                    message = LocationService.getLastLocation().getStartName();
                }
                CurrentCityScreen.showMessage(screen, message);
                CurrentCityScreen.refreshRouteItem(screen);
            }
        } catch (NotFoundException ex) {
            TransitApp.sendPushNotification(BaseInfoScreen.strings.getString("S40_BACKEND_ERROR_GENERIC"));
            AsyncLogger.logWarn(ex.getMessage(), ex);
        } catch (TimeoutException ex) {
            TransitApp.sendPushNotification(BaseInfoScreen.strings.getString("S40_BACKEND_ERROR_GENERIC"));
            AsyncLogger.logWarn(ex.getMessage(), ex);
        } catch (ParseException ex) {
            TransitApp.sendPushNotification(BaseInfoScreen.strings.getString("S40_BACKEND_ERROR_GENERIC"));
            AsyncLogger.logWarn(ex.getMessage(), ex);
        } catch (NoConnectionException ex) {
            // A lost network gets its own two-part message; the other three failures share the
            // generic backend error.
            final String errorMessage = BaseInfoScreen.strings.getString("S40_LOCATIONLIST_NETWORK_ERROR1")
                    + " " + BaseInfoScreen.strings.getString("S40_LOCATIONLIST_NETWORK_ERROR2");
            TransitApp.sendPushNotification(errorMessage);
            AsyncLogger.logWarn(ex.getMessage(), ex);
        }
        // Runs after a result and after any of the caught exceptions, so the spinner stops on both
        // paths.
        CurrentCityScreen.hideSpinnerOf(screen);
    }
}
