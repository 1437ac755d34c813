package com.nokia.transit.tripdetails;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;

import com.nokia.maps.service.TransitService;
import com.nokia.transit.exception.NoConnectionException;
import com.nokia.transit.exception.NotFoundException;
import com.nokia.transit.exception.ParseException;
import com.nokia.transit.exception.TimeoutException;
import com.nokia.transit.core.TransitApp;
import com.nokia.transit.ui.widget.LoadingOverlay;
import com.nokia.transit.logging.AsyncLogger;
import com.nokia.transit.model.Route;
import com.nokia.transit.model2.RouteRequest;

/**
 * Runs a trip search in the background while a loading overlay is shown.
 */
final class TripRequestThread extends Thread
{	
	private final MyTripsScreen owner;
    private final ListCanvas screen;
    private final Command[] commands; 
    private final CommandListener listener;
    private final RouteRequest trip;
	
    TripRequestThread(final MyTripsScreen owner, final ListCanvas screen, final Command[] commands, final CommandListener listener, final RouteRequest trip)
    {
    	this.owner = owner;
    	this.screen = screen;
    	this.commands = commands;
    	this.listener = listener;
    	this.trip = trip;
    }
    
    public final void run() // backend thread
    {  
      // The overlay is a static field on ListCanvas, so a new search replaces the previous overlay.
      ListCanvas.overlay = new LoadingOverlay(screen, commands, listener);
      ListCanvas.overlay.startSpinner();
    
	  try
	  {
		// The returned route feeds DepartureCanvas. The checks below use getLastResult stored on
		// the owner.
		Route route = TransitApp.search(trip, false);
		MyTripsScreen.setTrip(owner, TransitApp.getLastResult());
		
        if (owner.isSearchFailed())
        {
    		// With a summary present, its code selects the backend error text. Otherwise a
    		// generic error is sent.
    		if (MyTripsScreen.getTrip(owner) != null && MyTripsScreen.getTrip(owner).getSummary() != null)
    		{
              TransitApp.sendPushNotification(TransitService.getBackendError(MyTripsScreen.getTrip(owner).getSummary().getValue()));
    		}
    		else
    		{
    		  TransitApp.sendPushNotification(MyTripsScreen.getResources(owner).getString("S40_BACKEND_ERROR_GENERIC"));
    		}
        }
        else if (ListCanvas.isOverlayShown())
        {
           //  call DepartureCanvas
           DepartureCanvas result = new DepartureCanvas(route);
           TransitApp.getScreenManager().show(result);
        }
	  }
	  catch (final NotFoundException e)
	  {
        // no route found
        AsyncLogger.logWarn(e.getMessage(), e);
	  }
	  catch (final TimeoutException e)
	  {
		// no connection, timeout
	    TransitApp.sendPushNotification(MyTripsScreen.getResources(owner).getString("S40_BACKEND_ERROR_GENERIC"));
		AsyncLogger.logWarn(e.getMessage(), e);
	  }
	  catch (final ParseException e)
	  {
		// server returned unexpected data
		TransitApp.sendPushNotification(MyTripsScreen.getResources(owner).getString("S40_BACKEND_ERROR_GENERIC"));
	    AsyncLogger.logWarn(e.getMessage(), e);
	  }
	  catch (final NoConnectionException e)
	  {
	    // cannot connect to server
	    final String message = MyTripsScreen.getResources(owner).getString("S40_LOCATIONLIST_NETWORK_ERROR1") + " " + MyTripsScreen.getResources(owner).getString("S40_LOCATIONLIST_NETWORK_ERROR2");
	    TransitApp.sendPushNotification(message);
	    AsyncLogger.logWarn(e.getMessage(), e);
	  }
      // Reached after success or any of the four caught exceptions. Any other throwable ends the
      // thread before the overlay is dismissed.
      owner.dismissOverlay();
      owner.repaint();
    }
}
