/*
 * Rebuilds the My Trips screen on every show and sends taps on its entries to other screens or to
 * a background trip search. showNotify loads the stored route requests into trips and adds the
 * last trip, or an empty message, then three header entries; onEvent compares the tapped widget by
 * reference against those fields. A tap on the last trip starts TripRequestThread, which stores
 * its result through setTrip and asks isSearchFailed whether to report an error.
 */
package com.nokia.transit.tripdetails;

import java.util.Calendar;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

import com.nokia.transit.core.TransitApp;
import com.nokia.transit.resources.StringResources;
import com.nokia.transit.license.Fonts;
import com.nokia.transit.ui.widget.BlackScreen;
import com.nokia.transit.ui.widget.HeaderText;
import com.nokia.transit.ui.widget.MessageView;
import com.nokia.transit.ui.widget.SpacerView;
import com.nokia.transit.ui.widget.TextImageItem;
import com.nokia.transit.ui.widget.TripResultItem;
import com.nokia.transit.ui.widget.Widget;
import com.nokia.transit.model2.RouteRequest;
import com.nokia.transit.model2.Route;
import com.nokia.transit.storage.TransitDatabase;

/**
 * MyTripsScreen is the My Trips screen.
 * the screen shows the last trip and some buttons for navigation to other screens
 */
public final class MyTripsScreen extends ListCanvas implements ScreenEventListener, CommandListener
{
	private final StringResources resources = TransitApp.getStrings();	
    private final Command backCommand = new Command("", Command.BACK, 0);
    /**
     * Static, so it is shared by all instances and keeps the item from the most recent showNotify
     * that had trips.
     */
    private static TripResultItem lastTripItem = null;
    private HeaderText historyItem, favouriteDestinationsItem, favouriteJourneysItem;
    /**
     * Filled in showNotify and read in onEvent, so onEvent relies on showNotify having run first.
     */
    private RouteRequest[] trips;	
    /**
     * Written only by TripRequestThread through setTrip; read by isSearchFailed.
     */
    private Route pendingTrip;

    /**
     * Class constructor for the MyTripsScreen. 
     */
	public MyTripsScreen()
	{
		addCommand(backCommand);
		setCommandListener(this);
		setEventListener(this);
	}

 
  	/**
  	 * {@inheritDoc}
  	 */    
    public final void showNotify()
    {
      super.showNotify();
      
   	  // get results from the history of searches
      clearItems();
      setBackground(new BlackScreen(getWidth(), getHeight()));
      addItem(new TextImageItem(resources.getString("S40_MYTRIPS_TITLE")));
      MessageView lastTripDesc = new MessageView(resources.getString("S40_MYTRIPS_LAST_TRIP"));
      lastTripDesc.setFont(Fonts.mediumBoldFont);
      addItem(lastTripDesc);
      TransitDatabase db = TransitDatabase.getInstance();
      trips = db.getRouteRequests();
      // A null or empty result shows the grey placeholder message instead, and lastTripItem is
      // then not replaced.
      if (trips != null && trips.length > 0)
      {
        lastTripItem = new TripResultItem();
        lastTripItem.setTitle(trips[0].getOrigin().getStartName());
        lastTripItem.setSubtitle(trips[0].getDestination().getStartName());
        addItem(lastTripItem);
      }
      else
      {
    	MessageView lastTripDescEmpty = new MessageView(resources.getString("S40_MYTRIPS_LAST_TRIP_EMPTY_MESSAGE"));
    	lastTripDescEmpty.setTextColor(0x00acacac);
    	lastTripDescEmpty.setFont(Fonts.mediumFont);
    	lastTripDescEmpty.setHeight(60);
    	addItem(lastTripDescEmpty);
      }
      SpacerView spacer2 = new SpacerView();
      spacer2.setHeight(10);
      addItem(spacer2);
      historyItem = new HeaderText(resources.getString("S40_HISTORY_TITLE"), this);
      addItem(historyItem);
      
      favouriteDestinationsItem = new HeaderText(resources.getString("S40_FAVORITEDESTINATIONS_TITLE"), this);
      addItem(favouriteDestinationsItem);

      favouriteJourneysItem = new HeaderText(resources.getString("S40_FAVORITES_JOUNEYS"), this);
      addItem(favouriteJourneysItem);
    }    
  	
    /**
     * Called when user makes a menu selection from this screen's command collection
     * @param command MIDP command that was selected by the user
     * @param displayable Canvas that was shown at the time the command was selected.
     */
      public final void commandAction(Command command, Displayable displayable)
      {
        if (command == backCommand)
        {
          TransitApp.getScreenManager().goBack();
        }
      }
      
      /**
       * Event
       * 
       * @param item
       * @param event
       */
      public final void onEvent(final Widget item, final int event) 
      {
         if (item == lastTripItem) // trigger search request
         {
        	// Only the first request is used; it is the one shown as the last trip.
        	RouteRequest request = trips[0];
            Command[] cmds = new Command[]{ backCommand };
            boolean valid = (request != null && request.getDestination() != null && request.getOrigin() != null);

            if (valid)
            {
            	// A request in mode 0 is moved to the current time before it is searched again.
            	if (request.getMode() == 0)
            		request.setTime(Calendar.getInstance().getTime());
            
			    // This screen is passed as owner, screen and listener, with only the back command
			    // available while the overlay shows.
			    new TripRequestThread(this, this, cmds, this, request).start();
            }
         }
         else if (item == historyItem)
         {
        	// The history screen receives the same array that was loaded on the last show.
        	HistoryScreen history = new HistoryScreen(trips);
        	TransitApp.getScreenManager().show(history);
         }
         else if (item == favouriteDestinationsItem)
         {
 			FavouritesScreen favouritesScreen = new FavouritesScreen();
 			TransitApp.getScreenManager().show(favouritesScreen);
         }
         else if (item == favouriteJourneysItem)
         {
			FavoriteJourneysScreen favoriteJourneysScreen = new FavoriteJourneysScreen();
			TransitApp.getScreenManager().show(favoriteJourneysScreen);            	
         }
      }
      
	  /**
	   * Tells whether the last search has to be reported as an error
	   * instead of showing its result.
	   */
	  public final boolean isSearchFailed()
	  {
	    // in case of error, trip remains invalid
	    if (pendingTrip == null || pendingTrip.getSummary() != null || pendingTrip.getLegCount() == 0)
	    {
  		  // A trip counts as failed when it is null, has a summary, or has no legs; for example, a
  		  // trip with a summary and three legs is still failed.
  		  return true;
	    }
	    else
	    {
  		  return false;
	    }
	  }

	  // accessor methods for TripRequestThread
	  static Route setTrip(MyTripsScreen screen, Route trip) {
		  // Returns the trip it stores, so a call can set and use the value in one expression.
		  screen.pendingTrip = trip;
		  return trip;
	  }
	  
	  static Route getTrip(MyTripsScreen screen) {
		  return screen.pendingTrip;
	  }
	  
	  static StringResources getResources(MyTripsScreen screen) {
		  return screen.resources;
	  }
}
