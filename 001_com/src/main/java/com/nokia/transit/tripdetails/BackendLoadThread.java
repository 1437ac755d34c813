/*
 * Runs one trip search for a planner screen on a background thread and turns the outcome into
 * either a results screen or a push notification. It reads the screen's trip request and may
 * update it, calls the search, then judges the stored last result. On success it opens a departure
 * view. On failure it reports the backend's summary text or a generic message. Each of the four
 * caught search exceptions maps to a notification or a warning log. After the try block finishes
 * normally or through one of those catches, the planner's overlay is dismissed and the screen
 * repainted.
 */
package com.nokia.transit.tripdetails;

import com.nokia.maps.service.TransitService;
import com.nokia.transit.core.TransitApp;
import com.nokia.transit.exception.NoConnectionException;
import com.nokia.transit.exception.NotFoundException;
import com.nokia.transit.exception.ParseException;
import com.nokia.transit.exception.TimeoutException;
import com.nokia.transit.logging.AsyncLogger;
import com.nokia.transit.model2.Route;

import java.util.Calendar;

final class BackendLoadThread extends Thread
{

    /**
     * Last result fetched from the app right after the search. Only run reads it.
     */
    private Route result;
    
    private final TripPlannerForm screen;
    
    BackendLoadThread(final TripPlannerForm screen) 
    {
        this.screen = screen;
    }
    
    public void run() 
    {
        // For mode 0 the request's time is overwritten with the current moment, so the search uses
        // the time the thread runs, not the time the request was built.
        if ((TripPlannerForm.getTripRequestOf(screen).getMode() == 0)) {
        
            final Calendar calendar = Calendar.getInstance();
            TripPlannerForm.getTripRequestOf(screen).setTime(calendar.getTime());
        
        }
        try {
            
            // The returned route feeds the departure screen, while the success test below reads
            // getLastResult. Both come from this one search call.
            final com.nokia.transit.model.Route route = TransitApp.search(TripPlannerForm.getTripRequestOf(screen), true);
            result = TransitApp.getLastResult();
        
            // Only a result without summary and with at least one leg counts as success
            if (!((this.result != null) && (this.result.getSummary() == null) && (this.result.getLegCount() != 0))) 
            {
                if ((this.result != null) && (this.result.getSummary() != null)) 
                {
                    // The summary value is turned into backend error text by TransitService.
                    TransitApp.sendPushNotification(TransitService.getBackendError(this.result.getSummary().getValue()));
                    
                } else 
                {
                    TransitApp.sendPushNotification(TripPlannerForm.getBundle(screen).getString("S40_BACKEND_ERROR_GENERIC"));
                }
            
            } else 
            {
                // The results screen opens only while the loading overlay is still shown. If the
                // overlay is already gone, a successful result is not displayed.
                if (ListCanvas.isOverlayShown()) 
                {
                    final DepartureCanvas departureCanvas = new DepartureCanvas(route);

                    TransitApp.getScreenManager().show(departureCanvas);
                    // The history is kept up to the planner, so back from the results returns there.
                    TransitApp.getScreenManager().truncateTo(TripPlannerForm.class);
                }
            }
                
            // Reached only when the search threw none of the caught exceptions.
            TripPlannerForm.clearLookupThread(null);
        } 
        catch (NotFoundException e) 
        {
            // A not-found outcome is only logged, with no notification to the user.
            AsyncLogger.logWarn(e.getMessage(),e);
        } 
        catch (TimeoutException e) 
        {
            TransitApp.sendPushNotification(TripPlannerForm.getBundle(screen).getString("S40_BACKEND_ERROR_GENERIC"));
            e.printStackTrace();
        } 
        catch (ParseException e) 
        {
            TransitApp.sendPushNotification(TripPlannerForm.getBundle(screen).getString("S40_BACKEND_ERROR_GENERIC"));
            e.printStackTrace();
        } 
        catch (NoConnectionException e) 
        {
            // The network error message is built from two string resources joined by a single
            // space.
            TransitApp.sendPushNotification(new StringBuffer().append(TripPlannerForm.getBundle(screen).getString("S40_LOCATIONLIST_NETWORK_ERROR1")).append(" ").append(TripPlannerForm.getBundle(screen).getString("S40_LOCATIONLIST_NETWORK_ERROR2")).toString());
            e.printStackTrace();
        }
        
        // Runs after success and after any of the four caught exceptions, so the overlay does not
        // stay on screen in those cases.
        screen.dismissOverlay();
        screen.repaint();
    }
}
