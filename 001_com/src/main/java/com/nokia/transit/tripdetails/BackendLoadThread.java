package com.nokia.transit.tripdetails;

import com.nokia.transit.core.TransitApp;
import com.nokia.transit.error.BackendException;
import com.nokia.transit.error.MIDException;
import com.nokia.transit.error.NoClassFoundCatchError;
import com.nokia.transit.error.noClassDefFoundError;
import com.nokia.transit.logging.AsyncLogger;
import com.nokia.transit.model.RouteResult;
import com.nokia.transit.model.trip.Route;
import com.nokia.util.errors.BackendErrors;

import java.util.Calendar;

import javax.microedition.lcdui.Canvas;

/**
 * Runs one search for the screen's trip request, then dismisses the overlay and repaints.
 */
final class BackendLoadThread extends Thread
{

    private Route result;
    
    private final ah screen;
    
    private BackendLoadThread(final ah screen) 
    {
        this.screen = screen;
    }
    
    public void run() 
    {
        // Mode 0 requests are restamped with the current time right before searching; other modes
        // keep the time already set.
        if ((ah.getTripRequestOf(screen).getMode() == 0)) {
        
            final Calendar calendar = Calendar.getInstance();
            ah.getTripRequestOf(screen).setTime(calendar.getTime());
        
        }
        try {
            
            final RouteResult route = TransitApp.search(ah.getTripRequestOf(screen), true);
            // The success check below reads getLastResult(), while the screen shown is built from
            // the value that search returned.
            result = TransitApp.getLastResult();
        
            // Only a result without summary and with a non-zero status counts as success
            if (!((this.result != null) && (this.result.getSummary() == null) && (this.result.getStatus() != 0))) 
            {
                if ((this.result != null) && (this.result.getSummary() != null)) 
                {
                    TransitApp.sendPushNotification(BackendErrors.getMessage(this.result.getSummary().getCode()));
                    
                } else 
                {
                    TransitApp.sendPushNotification(ah.getBundle(screen).getString("S40_BACKEND_ERROR_GENERIC"));
                }
            
            } else 
            {
                // The result is shown only while the loading overlay is still up; once the overlay
                // has been dismissed, the route is dropped.
                if (MapCanvas.isOverlayShown()) 
                {
                    final DepartureCanvas departureCanvas = new DepartureCanvas(route);

                    TransitApp.getScreenManager().pushScreen(departureCanvas);
                    TransitApp.getScreenManager().showScreenClass((ah.screenClass != null) ? ah.screenClass: (ah.screenClass = ah.loadClass("com.nokia.transit.k.ah")));
                }
            }
                
            // Runs only when no exception was caught.
            ah.clearLookupThread(null);
        } 
        catch (noClassDefFoundError not) 
        {
            // Logged only, with no notification.
            AsyncLogger.logWarn((not.getMessage()),not);
        } 
        catch (NoClassFoundCatchError c) 
        {
            TransitApp.sendPushNotification(ah.getBundle(screen).getString("S40_BACKEND_ERROR_GENERIC"));
            c.printStackTrace();
        } 
        catch (BackendException ca) 
        {
            TransitApp.sendPushNotification(ah.getBundle(screen).getString("S40_BACKEND_ERROR_GENERIC"));
            ca.printStackTrace();
        } 
        catch (MIDException e) 
        {
            // Network errors show two strings joined by one space.
            TransitApp.sendPushNotification(new StringBuffer().append(ah.getBundle(screen).getString("S40_LOCATIONLIST_NETWORK_ERROR1")).append(" ").append(ah.getBundle(screen).getString("S40_LOCATIONLIST_NETWORK_ERROR2")).toString());
            e.printStackTrace();
        }
        
        ((MapCanvas) screen).dismissOverlay();
        ((Canvas) screen).repaint();
    }

    /**
     * The marker is unused; this only delegates.
     */
    BackendLoadThread(final ah screen, final byte marker) 
    {
        this(screen);
    }
}
