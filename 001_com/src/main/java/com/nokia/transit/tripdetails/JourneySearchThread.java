package com.nokia.transit.tripdetails;

import com.nokia.transit.core.TransitApp;
import com.nokia.transit.exception.NoConnectionException;
import com.nokia.transit.exception.NotFoundException;
import com.nokia.transit.exception.ParseException;
import com.nokia.transit.exception.TimeoutException;
import com.nokia.transit.logging.AsyncLogger;
import com.nokia.transit.model2.StepList;
import com.nokia.transit.model2.Waypoint;

/**
 * Fetches connections for one waypoint in the background. The result is shown only if the search
 * screen and its overlay are still up by the time it arrives.
 */
final class JourneySearchThread extends Thread {
    private final SearchScreen resultsScreen;
    private final Waypoint request;

    JourneySearchThread(SearchScreen resultsScreen, Waypoint request) {
        this.resultsScreen = resultsScreen;
        this.request = request;
    }

    public final void run() {
        try {
            try {
                StepList steps = TransitApp.fetchConnections(this.request);
                // The user may have closed the overlay or moved on during the fetch. If so, the
                // result is dropped rather than pushed over another screen.
                if(!MapCanvas.isOverlayShown() || !(TransitApp.getScreenManager().getCurrent() instanceof SearchScreen)) {
                    return;
                }

                SearchScreen.getSearchField(this.resultsScreen).hideLoading();
                // The search screen stays in the history below the list. The list is a planner
                // form too, and the history replaces a screen of the same class on top, so with
                // the main planner right below it the main planner would be lost.
                TripPlannerForm plannerForm = new TripPlannerForm(SearchScreen.getSelectedPlace(this.resultsScreen), steps);
                TransitApp.getScreenManager().show(plannerForm);
            } catch (NotFoundException notFoundException) {
                // A missing result is only logged; the user gets no notification.
                AsyncLogger.logWarn(notFoundException.getMessage(), notFoundException);
            } catch (TimeoutException timeoutException) {
                TransitApp.sendPushNotification(SearchScreen.getStrings(this.resultsScreen).getString("S40_BACKEND_ERROR_GENERIC"));
                timeoutException.printStackTrace();
            } catch (ParseException parseException) {
                TransitApp.sendPushNotification(SearchScreen.getStrings(this.resultsScreen).getString("S40_BACKEND_ERROR_GENERIC"));
                parseException.printStackTrace();
            } catch (NoConnectionException noConnectionException) {
                TransitApp.sendPushNotification((SearchScreen.getStrings(this.resultsScreen).getString("S40_LOCATIONLIST_NETWORK_ERROR1") + " " + SearchScreen.getStrings(this.resultsScreen).getString("S40_LOCATIONLIST_NETWORK_ERROR2")));
                noConnectionException.printStackTrace();
            }
        } finally {
            // Runs on the early return and on uncaught exceptions too, so the overlay is always
            // dismissed.
            this.resultsScreen.dismissOverlay();
        }

    }
}
