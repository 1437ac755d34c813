package com.nokia.transit.tripdetails;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

import com.nokia.transit.exception.PersistenceSpaceException;
import com.nokia.transit.core.TransitApp;
import com.nokia.transit.resources.StringResources;
import com.nokia.transit.ui.widget.BlackScreen;
import com.nokia.transit.ui.widget.GreenButton;
import com.nokia.transit.ui.widget.Widget;
import com.nokia.transit.ui.widget.ItemBase;
import com.nokia.transit.ui.widget.LocationStatusBar;
import com.nokia.transit.ui.widget.PlaceItem;
import com.nokia.transit.tripdetails.alerts.TitledAlert;
import com.nokia.transit.location.LocationService;
import com.nokia.transit.model.Transfer;
import com.nokia.transit.model.TransferList;
import com.nokia.transit.storage.TransitDatabase;

/**
 * 
 * Lets the user select addresses to be saved as favourite locations.
 */
public class AddFavouritesScreen extends ListCanvas implements ScreenEventListener, CommandListener
{
	private final StringResources resources = TransitApp.getStrings();
	private BlackScreen header; // black upper area
	/**
	 * Elements are cast to ItemBase throughout. showNotify pairs them by index with the screen's own
	 * items, so the order must not change after construction.
	 */
	private Vector favourites = null;	
	/**
	 * Transfers currently picked for saving. showNotify discards this and rebuilds it from item
	 * focus every time the screen is shown.
	 */
	private TransferList selected = new TransferList();
	private GreenButton addButton;
	private final Command backCommand = new Command("", Command.BACK, 0);
	/**
	 * Sent as a push notification on the next showNotify, then cleared, so it is delivered once.
	 */
	private String pendingMessage = null;
	/**
	 * After a successful save, decides whether to go back two screens and notify the screen found
	 * by name, or go back one.
	 */
	private boolean openedFromEditor = false;
	
	/**
	 * Class constructor.
	 */
	public AddFavouritesScreen(Vector favouriteItems)
	{
		super();
	    setLocked(true);
		favourites = favouriteItems;

		// The header is added before the favourites. showNotify collects ItemBase items in item
		// order and pairs the i-th one with favourites.elementAt(i), so favourites must be added in
		// vector order.
		header = new BlackScreen();
        setBackground(header);

		addFavouriteItems();
		
		addButton = new GreenButton(resources.getString("S40_ADD"));
		// Called before the button is added, so it starts hidden until at least one transfer is
		// selected.
		updateAddButton();
		addItem(addButton);
		setEventListener(this);
		addCommand(backCommand);
		setCommandListener(this);
	}
	
	/**
	 * Class constructor.	 
	 * 
	 */
	public AddFavouritesScreen(Vector favouriteItems, Widget item)
	{
		this(favouriteItems);
		openedFromEditor = true;
		Transfer selectedTransfer = null;
		// item must be an element of favouriteItems. Otherwise indexOf returns -1 and elementAt
		// throws.
		int index = favourites.indexOf(item);
		
		((ItemBase) favourites.elementAt(index)).setFocused(true);
		if (item instanceof LocationStatusBar)
		{
			final LocationStatusBar statusBar = (LocationStatusBar) item;			
			selectedTransfer = statusBar.getPlace();
		}
		else if (item instanceof PlaceItem)
		{
			final PlaceItem routeItem = (PlaceItem) item;			
			selectedTransfer = routeItem.getRoute();			
		}
		// This selection lasts only until showNotify rebuilds it. The focus set above is what
		// carries the choice over.
		selected.addTransfer(selectedTransfer);
	}

	/**
	 * adds items to the screen
	 */
	private void addFavouriteItems()
	{
		int number = favourites.size();
		for (int i = 0; i < number; i++)
		{
			ItemBase favouriteItem = (ItemBase) favourites.elementAt(i);
			// Keys are unique per position, e.g. "favsup-0", "favsup-1".
			favouriteItem.setCacheKey("favsup-" + i);
			addItem(favouriteItem);
		}		
	}
	
    /**
     * Updates the add button after the selection of favorites has been changed.
     * Show the add glyph if needed, otherwise set visibility off.
     */
    private void updateAddButton()
    {
    	if (selected.getTransferCount() > 0)
		{
			addButton.setVisible(true);
		}
		else
		{
			addButton.setVisible(false);
		}
    }    

    /**
     * Called when user makes a menu selection from this screen's command collection
     * @param command MIDP command that was selected by the user
     * @param displayable Canvas that was shown at the time the command was selected.
     */
	public void commandAction(Command command, Displayable displayable) 
	{
		// The screen is also the listener of its TitledAlerts, so dismissing an alert here also
		// goes back.
		if (command == backCommand || command == TitledAlert.okCommand || command == TitledAlert.closeCommand)
		{			
			TransitApp.getScreenManager().goBack();
		}
	}

	/**
	 * Overridden with an empty body so the superclass's hide handling does not run for this
	 * screen.
	 */
	@Override
	protected void hideNotify()
	{
		// intentionally empty
	}
	
	/**
  	 * Events from each of the favourites.
  	 * 
	 * @param item
	 * @param event
	 */
	public final void onEvent(Widget item, int event) 
	{
		// Only event value 1 is handled. Other values do not even refresh the add button.
		switch (event)
		{
			case 1:
				// isAssignableFrom also matches subclasses.
				if (LocationStatusBar.class.isAssignableFrom(item.getClass()))
				{
					LocationStatusBar loc = (LocationStatusBar)item;
					// Only state 1 changes the selection. The transfer used is the current last
					// known location, not one held by the item.
					if (loc.getState() == 1)
					{
						if (item.isFocused())
						{
							selected.addTransfer(LocationService.getLastLocation());
						}
						else
						{						   
							selected.removeTransfer(LocationService.getLastLocation());
						}
					}
				}
				else if (PlaceItem.class.isAssignableFrom(item.getClass()))
				{	
					if (item.isFocused())
					{
						selected.addTransfer(((PlaceItem) item).getRoute());
					}
					else
					{
						selected.removeTransfer(((PlaceItem) item).getRoute());
					}
				}
				else if ((item == addButton) && (addButton.isVisible()))
				{
					// The reminder fires only for 11 or more. Exactly 10 still goes on to save.
					int count = selected.getTransferCount();
					TransitDatabase.getInstance();
					// at most ten favourites can be saved at once
					if (count > 10)
					{
						TransitDatabase.getInstance();
						String msg = resources.getFormattedString("S40_ALERT_FAVOURITE_DESTINATIONS_REMINDER_MESSAGE", 
														new String[] { 
															"10"
														});
						
						// push notification
						TransitApp.sendPushNotification(msg);
					}
					else
					try
					{
						// An empty result counts as success. Each entry of a non-empty result is
						// removed from the selection, unfocused and listed in an alert.
						TransferList savedStops = TransitDatabase.getInstance().replaceSavedStops(selected);
						int savedCount = savedStops.getTransferCount();
						int selectedCount = selected.getTransferCount();
						int favouriteCount = favourites.size();
						Transfer transfer;
						int i, j;
			
						if (savedCount > 0)
						{
							for (i = 0; i < savedCount; i++)
							{
								transfer = savedStops.getTransfer(i);
								for (j = 0; j < selectedCount; j++)
								{
									// Matching is by reference, not equals.
									if (transfer == selected.getTransfer(j))
									{
										selected.removeTransfer(selected.getTransfer(j));
									}
								}
								for (j = 0; j < favouriteCount; j++)
								{
									// A fresh Transfer never matches by reference, so elements
									// that are neither LocationStatusBar nor PlaceItem stay
									// focused.
									Transfer t = new Transfer();
									if (favourites.elementAt(j) instanceof LocationStatusBar)
				                	{
					                	LocationStatusBar statusBar = (LocationStatusBar) favourites.elementAt(j);
					                	t = statusBar.getPlace();
				                	}
				                	else if (favourites.elementAt(j) instanceof PlaceItem)
				                	{
				                		PlaceItem routeItem = (PlaceItem) favourites.elementAt(j);
				                		t = routeItem.getRoute();
				                	}
									if (t == transfer)
									{
										((ItemBase) favourites.elementAt(j)).setFocused(false);
									}
								}
							}

							// display savedStops
							// Names are joined with newlines and no trailing one, e.g. "A\nB" for
							// two stops. More than one stop picks the REPEAT2 message key.
							StringBuffer names = new StringBuffer();
							int nameCount = savedStops.getTransferCount();
							for(int f = 0; f < nameCount; f++)
							{
								names.append(savedStops.getTransfer(f).getStartName());
								if (f < nameCount - 1)
									names.append("\n");
							}
							String msg;
		                    if (nameCount > 1)
		                      	msg = resources.getFormattedString("S40_FAVOURITE_ONLINE_REPEAT2", new String[] { names.toString() });
		                    else
		                      	msg = resources.getFormattedString("S40_FAVOURITE_ONLINE_REPEAT", new String[] { names.toString() });

		                    // Passing this as the listener routes the alert's ok and close
		                    // commands to commandAction.
		                    TitledAlert alertScreen = new TitledAlert("", msg, this);
		                    TransitApp.getScreenManager().showAlert(alertScreen, this);							
						}
						else // stops have been added
						{
							if (openedFromEditor)
							{								
							  // If no such screen is found, nothing is notified, but the two
							  // screens are still popped.
							  Object listener = TransitApp.getScreenManager().findInHistory(FavouritesScreen.class);
							  if (listener != null)
							  {
							    ((FavouritesScreen) listener).setPendingMessage(resources.getString("S40_ALERT_FAVORITES_ONLINE_SAVED_MESSAGE"));
							  }
							  TransitApp.getScreenManager().goBackBy(2);
							}
							else
							{
							  Object listener = TransitApp.getScreenManager().findInHistory(SearchScreen.class);
                              if (listener != null)
                              {
                            	  SearchScreen.setPendingMessage(resources.getString("S40_ALERT_FAVORITES_ONLINE_SAVED_MESSAGE_2"));                                  
                              }
                              TransitApp.getScreenManager().goBack();	
                            }
						}
					}
					catch (PersistenceSpaceException ex)
					{
						// not enough space to save the favourites
						String msg = resources.getString("S40_ALERT_FAVORITES_ONLINE_NOSPACE_MESSAGE");
						String title = resources.getString("S40_ALERT_FAVORITES_NOSPACE_TITLE");
	                    TitledAlert alertScreen = new TitledAlert(title, msg, this);
	                    TransitApp.getScreenManager().showAlert(alertScreen, this);	                    
						// Clearing the selection hides the add button at the updateAddButton call
						// below. The focused items stay focused, so showNotify reselects them.
						selected = new TransferList();
					}
				}
				// Runs after every value-1 event, including plain toggles, so button visibility
				// follows the selection count.
				updateAddButton();
				break;
		}
		
	}

	/**
 	 * {@inheritDoc}
	 */
	public void showNotify()
	{
		super.onShow();
		
		// Any selection made before the screen was hidden is dropped here. Item focus is the only
		// state that survives.
		selected = new TransferList();
		//find the highlighted favorites:
		final Vector savedFavorites = new Vector();
		final int len = this.getItemCount();
		Widget widget;
        for (int i = 0; i < len; i++)
        {
            widget = (Widget) this.getItems().elementAt(i);
            // Null items are skipped. Subclasses of ItemBase also match.
            if(widget != null && ItemBase.class.isAssignableFrom(widget.getClass()))
            {
        		savedFavorites.addElement(widget);
            }
        }  
		for (int i = 0; i < savedFavorites.size(); i++)
		{
			if (((ItemBase) savedFavorites.elementAt(i)).isFocused() == true)
			{
				// An element that is neither LocationStatusBar nor PlaceItem contributes this empty
				// Transfer to the selection.
				Transfer transfer = new Transfer();
				if (favourites.elementAt(i) instanceof LocationStatusBar)
				{
					LocationStatusBar statusBar = (LocationStatusBar) favourites.elementAt(i);
					transfer = statusBar.getPlace();
				}
				else if (favourites.elementAt(i) instanceof PlaceItem)
				{
					PlaceItem routeItem = (PlaceItem) favourites.elementAt(i);
					transfer = routeItem.getRoute();
				}
			    selected.addTransfer(transfer);
			}
		}

        updateAddButton();		
        
        // A pending message is sent only once, then cleared.
        if (pendingMessage != null)
        {
        	TransitApp.sendPushNotification(pendingMessage);
        	pendingMessage = null;
        }
        
        repaint();
	}        

	/**
	 * Stores a message that is shown as a notification the next time this screen is shown.
	 * 
	 * @param message string from caller
	 */
	public final void setPendingMessage(String message)
	{
	  pendingMessage = message;
	}
}
