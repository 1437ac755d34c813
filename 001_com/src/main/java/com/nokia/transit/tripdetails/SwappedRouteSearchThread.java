/*
 * Background thread that reruns a route search for a departures canvas while a loading overlay
 * spins on the given screen. The owner's departures are set from the app's last result. A failed
 * search or a backend exception is reported as a push notification; a not-found exception is only
 * logged. On success, if the overlay is still up and a departures canvas is current, that canvas
 * is replaced by a new one built from the returned route. The owner's overlay is dismissed once
 * the search completes or one of the four caught exceptions is handled.
 */
package com.nokia.transit.tripdetails;

import com.nokia.maps.service.TransitService;
import com.nokia.transit.core.TransitApp;
import com.nokia.transit.exception.NoConnectionException;
import com.nokia.transit.exception.NotFoundException;
import com.nokia.transit.exception.ParseException;
import com.nokia.transit.exception.TimeoutException;
import com.nokia.transit.logging.AsyncLogger;
import com.nokia.transit.model.Route;
import com.nokia.transit.model2.RouteRequest;
import com.nokia.transit.ui.widget.LoadingOverlay;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;

final class SwappedRouteSearchThread extends Thread {
    private final DepartureCanvas owner;
    private final ListCanvas screen;
    private final Command[] commands;
    private final CommandListener listener;
    private final RouteRequest request;

    SwappedRouteSearchThread(DepartureCanvas owner, ListCanvas screen, Command[] commands, CommandListener listener, RouteRequest request) {
        this.owner = owner;
        this.screen = screen;
        this.commands = commands;
        this.listener = listener;
        this.request = request;
    }

    public final void run() {
        Route route = null;
        // The overlay is a static field on ListCanvas, so starting a load replaces any overlay
        // already set.
        ListCanvas.overlay = new LoadingOverlay(this.screen, this.commands, this.listener);
        // The spinner starts before the search so it runs for the whole blocking call.
        ListCanvas.overlay.startSpinner();

        try {
            route = TransitApp.search(this.request, false);
            this.owner.departures = TransitApp.getLastResult();
            // A true result from isSearchFailed leads to an error notification. The backend's message is
            // used when a response is present, otherwise the generic text.
            if(this.owner.isSearchFailed()) {
                // Both the result and its summary must be present for the backend's own error text
                // to be used.
                if(this.owner.departures != null && this.owner.departures.getSummary() != null) {
                    TransitApp.sendPushNotification(TransitService.getBackendError(this.owner.departures.getSummary().getValue()));
                } else {
                    TransitApp.sendPushNotification(DepartureCanvas.getStrings(this.owner).getString("S40_BACKEND_ERROR_GENERIC"));
                }
            } else if(ListCanvas.isOverlayShown()) {
                // Only a departures canvas still shown is swapped for the new one; otherwise the
                // result is dropped. Either way the overlay is dismissed below.
                if(TransitApp.getScreenManager().getCurrent() instanceof DepartureCanvas) {
                    // Built from the route that search returned, not from the departures stored on
                    // the owner above.
                    DepartureCanvas departureCanvas = new DepartureCanvas(route);
                    TransitApp.getScreenManager().replace(departureCanvas);
                }
            }
        } catch (NotFoundException e) {
            // Not-found is only logged; no notification is sent.
            AsyncLogger.logWarn(e.getMessage(), e);
        } catch (TimeoutException e) {
            TransitApp.sendPushNotification(DepartureCanvas.getStrings(this.owner).getString("S40_BACKEND_ERROR_GENERIC"));
            AsyncLogger.logWarn(e.getMessage(), e);
        } catch (ParseException e) {
            TransitApp.sendPushNotification(DepartureCanvas.getStrings(this.owner).getString("S40_BACKEND_ERROR_GENERIC"));
            AsyncLogger.logWarn(e.getMessage(), e);
        } catch (NoConnectionException e) {
            // The network message is two strings joined by a space.
            TransitApp.sendPushNotification((DepartureCanvas.getStrings(this.owner).getString("S40_LOCATIONLIST_NETWORK_ERROR1") + " " + DepartureCanvas.getStrings(this.owner).getString("S40_LOCATIONLIST_NETWORK_ERROR2")));
            AsyncLogger.logWarn(e.getMessage(), e);
        }

        // Reached after success, after a reported failure and after each of the four caught
        // exceptions, so the overlay set above is dismissed in all of those cases.
        this.owner.dismissOverlay();
    }
}
