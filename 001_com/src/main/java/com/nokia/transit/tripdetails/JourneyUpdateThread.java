/*
 * Runs one background route search to refresh the trip shown on a TripDetailsScreen. The run
 * method builds a fresh RouteRequest from the trip's endpoints and the current time, and stores it
 * on the owner through the screen's static accessors. It then passes the request to the app-wide
 * search. A good result opens a departure screen, and a failure becomes a push notification. After
 * the search and any caught exception, the owner's overlay is dismissed and the screen repainted.
 */
package com.nokia.transit.tripdetails;

import com.nokia.maps.service.TransitService;
import com.nokia.transit.core.TransitApp;
import com.nokia.transit.exception.NoConnectionException;
import com.nokia.transit.exception.NotFoundException;
import com.nokia.transit.exception.ParseException;
import com.nokia.transit.exception.TimeoutException;
import com.nokia.transit.model.Route;
import com.nokia.transit.model.Station;
import com.nokia.transit.model.Transfer;
import com.nokia.transit.model2.RouteRequest;

import java.util.Calendar;

/**
 * Requests an updated journey for the itinerary shown by the owner screen.
 */
final class JourneyUpdateThread extends Thread {

    /**
     * Result read back from TransitApp.getLastResult after the search. Its summary and leg count
     * decide whether the search failed; it is used only within run.
     */
    private com.nokia.transit.model2.Route response;
    private final TripDetailsScreen owner;
    
    
    /**
     * The constructor only records the owner, so nothing happens until start is called.
     */
    JourneyUpdateThread(TripDetailsScreen ownerScreen) {
        owner = ownerScreen;  
    }

    public final void run() {
        // The new request replaces any earlier one on the owner, so each update starts from empty
        // fields. Later steps reach it through getRequest.
        TripDetailsScreen.setRequest(owner, new RouteRequest());

        // Set origin
        Transfer origin = new Transfer();
        // Uses the segment's station coordinates when a station is set, otherwise its place. The
        // note serves as both id and display name.
        if (isPresent(owner.trip.getSegment().getStation())) {
            origin.setLatitude(owner.trip.getSegment().getStation().getLatitude());
            origin.setLongitude(owner.trip.getSegment().getStation().getLongitude());                
        } else {
            origin.setLatitude(owner.trip.getSegment().getPlace().getLatitude());
            origin.setLongitude(owner.trip.getSegment().getPlace().getLongitude());                
        }
        origin.setId(owner.trip.getNote());
        origin.setStartName(owner.trip.getNote());
        TripDetailsScreen.getRequest(owner).setOrigin(origin);

        // and destination
        Transfer destination = new Transfer();
        // Same fallback for the destination, using the journey's station or place, with the
        // summary as id and name.
        if (isPresent(owner.trip.getJourney().getStation())) {
            destination.setLatitude(owner.trip.getJourney().getStation().getLatitude());
            destination.setLongitude(owner.trip.getJourney().getStation().getLongitude());
        } else {
            destination.setLatitude(owner.trip.getJourney().getPlace().getLatitude());
            destination.setLongitude(owner.trip.getJourney().getPlace().getLongitude());
        }
        destination.setId(owner.trip.getSummary());
        destination.setStartName(owner.trip.getSummary());
        TripDetailsScreen.getRequest(owner).setDestination(destination);

        // Start search in backend
        Calendar now = Calendar.getInstance();
        // Departure time is when the thread runs, not the trip's original time.
        TripDetailsScreen.getRequest(owner).setTime(now.getTime());
        Route route = null;

        try {
            route = TransitApp.search(TripDetailsScreen.getRequest(owner), true);
            response = TransitApp.getLastResult();
            
            // Failure means no result, a result carrying a summary, or zero legs. A summary is
            // turned into its backend error text; a null result or zero legs gives the generic
            // message.
            if (response == null || 
                (response.getSummary() != null || response.getLegCount() == 0)) {
                
                if (response != null && response.getSummary() != null) {
                    TransitApp.sendPushNotification(
                            TransitService.getBackendError(response.getSummary().getValue()));
                } else {
                    TransitApp.sendPushNotification(
                            TripDetailsScreen.getTexts(owner).getString("S40_BACKEND_ERROR_GENERIC"));
                }
                
            } else if (ListCanvas.isOverlayShown()){
                // The departure screen opens only while ListCanvas reports the overlay shown, so a
                // search whose overlay was dismissed shows nothing. The stack is then cut back to
                // the trip planner form.
                DepartureCanvas canvas = new DepartureCanvas(route);
                TransitApp.getScreenManager().show(canvas);
                TransitApp.getScreenManager().truncateTo(TripPlannerForm.class);
                 
            }
        } catch (NotFoundException e) {
            // A not-found result is only logged and sends no notification.
            e.printStackTrace();

        } catch (TimeoutException e) {
            TransitApp.sendPushNotification(
                    TripDetailsScreen.getTexts(owner).getString("S40_BACKEND_ERROR_GENERIC"));
            e.printStackTrace();

        } catch (ParseException e) {
            TransitApp.sendPushNotification(
                    TripDetailsScreen.getTexts(owner).getString("S40_BACKEND_ERROR_GENERIC"));
            e.printStackTrace();

        } catch (NoConnectionException e) {
            // A missing connection gets the update-specific message instead of the generic one.
            TransitApp.sendPushNotification(
                    TripDetailsScreen.getTexts(owner).getString("S40_ALERT_UPDATE_JOURNEY_ERROR_MESSAGE"));
            e.printStackTrace();
         }


        // Runs after success or any caught failure, so the spinner is taken down either way.
        owner.dismissOverlay();
        owner.repaint();
     }

    private static boolean isPresent(Station station) {
        return station != null;
    }
    
}
