/*
 * A list screen for choosing a place, whose behaviour depends on an integer mode fixed at
 * construction. Modes 0 and 1 set the origin or destination of the shared route request and pop
 * back to the planner. Modes 2 and 3 set one end and start a route search. Mode 4 opens the
 * favourites screen, and mode 5 starts a journey search for the place. The list holds a search
 * field, a current-location row fed by the location service, history places built from saved route
 * requests, and place results that helper threads add through the static accessors at the end.
 * Event 1 resolves a Transfer and acts on it by mode, while event 2 offers to save it as a
 * favourite, with an optional reminder alert whose OK is handled in commandAction.
 */
package com.nokia.transit.tripdetails;

import com.nokia.mid.ui.PopupList;
import com.nokia.mid.ui.PopupListItem;
import com.nokia.mid.ui.PopupListListener;
import com.nokia.mid.ui.VirtualKeyboard;
import com.nokia.transit.core.TransitApp;
import com.nokia.transit.exception.DuplicateRecordException;
import com.nokia.transit.exception.PersistenceSpaceException;
import com.nokia.transit.ui.widget.BlackScreen;
import com.nokia.transit.ui.widget.InputField;
import com.nokia.transit.ui.widget.LoadingOverlay;
import com.nokia.transit.ui.widget.MessageView;
import com.nokia.transit.ui.widget.Widget;
import com.nokia.transit.ui.widget.ItemBase;
import com.nokia.transit.ui.widget.LocationStatusBar;
import com.nokia.transit.ui.widget.PlaceItem;
import com.nokia.transit.tripdetails.alerts.InfoAlert;
import com.nokia.transit.tripdetails.alerts.TitledAlert;
import com.nokia.transit.license.Analytics;
import com.nokia.transit.license.ImageCache;
import com.nokia.transit.license.MemoryCleaner;
import com.nokia.transit.license.StringCallback;
import com.nokia.transit.location.LocationService;
import com.nokia.transit.location.ResultListener;
import com.nokia.transit.model.Transfer;
import com.nokia.transit.model.TransferList;
import com.nokia.transit.model2.Route;
import com.nokia.transit.model2.RouteRequest;
import com.nokia.transit.model2.Waypoint;
import com.nokia.transit.resources.StringResources;
import com.nokia.transit.storage.TransitDatabase;

import java.util.Calendar;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

public class SearchScreen extends ListCanvas implements PopupListListener, ResultListener, ScreenEventListener, StringCallback, CommandListener
{
    /**
     * Localised strings, fetched once per screen; helper threads read them through getStrings.
     */
    private final StringResources strings=TransitApp.getStrings();
    
    private InputField searchField;
    
    /**
     * Rows from the latest place search. populatePlaces refills it and refreshPlaces takes its
     * rows off the list.
     */
    private Vector placeItems = new Vector();
    
    /**
     * Distinct places from saved route requests, built once in loadHistory and compared by id.
     */
    private Vector historyItems = new Vector();
    
    /**
     * Only stored here; helper threads get and set it through getPendingItem and setPendingItem.
     */
    private MessageView pendingItem;
    
    /**
     * Row for the device location. Its state is 0 while a request is pending, 1 once onLocation
     * has a place, and 2 after onError.
     */
    private LocationStatusBar currentItem;
    
    /**
     * The empty label leaves the text to the platform's back command handling.
     */
    private final Command backCommand = new Command("", Command.BACK, 1);
    
    private final Command addFavouriteCommand = new Command(strings.getString("S40_FAVOURITE_ADD_FAVOURITE"), Command.ITEM, 2);
    
    /**
     * Request supplied by the caller and changed in place; modes 0 to 3 write its origin or
     * destination.
     */
    private RouteRequest routeSource;
    
    /**
     * Last search result, stored by PlaceRouteSearchThread through setResult and read by
     * isSearchFailed.
     */
    private Route currentResult;
    
    private int mode;
    
    /**
     * Place from the latest selection. The save paths read it after the popup or alert returns, so
     * a newer selection replaces what gets saved.
     */
    private Transfer selectedPlace;
    
    /**
     * True only between the reminder alert raised by itemSelected and that alert's OK. It tells
     * commandAction that OK should save the place rather than open the favourites screen.
     */
    private boolean awaitingSaveConfirm;
    
    /**
     * Static, so it is shared by every instance. It holds a notification deferred until the next
     * showNotify, and is set after a confirmed save because the screen then goes back.
     */
    private static String pendingMessage = null;
    
    private BlackScreen header;
    
    public SearchScreen(final RouteRequest routeSource, final int mode) 
    {
        this.routeSource = routeSource;
        this.mode = mode;
        
        // History is loaded before any rows are added, because showHistoryItems later reads the
        // vector.
        this.loadHistory();
        
        header = new BlackScreen();
        
        // The header is the backdrop; items are added in a fixed order: search field,
        // current-location item, then history. Code that looks items up by count or position
        // relies on this order.
        setBackground(header);
        
        final Image searchIcon = ImageCache.getInstance().loadImage("/ico_formfield_Search.png");
        searchField = new InputField(this);
        searchField.setActionIcon(searchIcon);
        searchField.clear();
        
        // Each mode logs its own analytics view and picks a hint; other modes get no hint set
        // here.
        switch (mode) {
            case 0:
                Analytics.viewLocationSearch("StartingAddress");
                searchField.setHint(strings.getString("S40_TRIPPLANNER_CHOOSE_START"));
                break;
            
            case 1:
                Analytics.viewLocationSearch("DestinationAddress");
                searchField.setHint(strings.getString("S40_TRIPPLANNER_CHOOSE_DEST"));
                break;
            
            case 2:
                Analytics.viewLocationSearch("StartingPoint");
                searchField.setHint(strings.getString("S40_TRIPPLANNER_CHOOSE_START"));
                break;
            
            case 3:
                Analytics.viewLocationSearch("LeaveFromHere");
                searchField.setHint(strings.getString("S40_TRIPPLANNER_CHOOSE_DEST"));
                break;
            
            case 4:
                Analytics.viewLocationSearch("Favorites");
                searchField.setHint(strings.getString("S40_TEXTEDITOR_CHOOSE_NEW_FAVOURITE"));
                break;
            
            case 5:
                Analytics.viewLocationSearch("Nearby");
                searchField.setHint(strings.getString("S40_NEARBYSTATIONS_EMPTYFIELD"));
                break;

            default:
                break;
        }
        
        searchField.setEditing(true);
        searchField.setSelectable(false);
        searchField.setCacheKey("search-input");
        addItem(searchField);
        this.showCurrentItem();
        this.showHistoryItems();
        setEventListener(this);
        
        VirtualKeyboard.hideOpenKeypadCommand(true);
        
        this.addCommand(this.backCommand);
        
        // Only modes 0, 1 and 3 offer the add-favourite command.
        switch (mode) {
            case 0:
            case 1:
            case 3:
                this.addCommand(this.addFavouriteCommand);
                break;
            
            default:
                break;
        }
        
        this.setCommandListener(this);
        // Started last, after showCurrentItem has created currentItem, which onError uses
        // directly.
        this.registerListener();
    }
    
    /**
     * Turns continuous updates off and asks the location service for a location. The answer comes
     * back through onLocation or onError.
     */
    private void registerListener() 
    {
        LocationService.setAlwaysUpdate(false);
        LocationService.requestLocation(this);
    }
    
    /**
     * Adds each origin and destination whose id is not yet in historyItems, in request order with
     * the origin first. Example: requests A to B, then B to C. The first request adds A and B. In
     * the second, B is found and only C is added, giving A, B, C.
     */
    private void loadHistory() 
    {
        final RouteRequest[] routeRequests = TransitDatabase.getInstance().getRouteRequests();
        
        for (int requestIndex = 0; requestIndex < routeRequests.length; ++requestIndex) {
            
            boolean origin = false;
            boolean destination = false;
            
            // With the same id at both ends, marking the destination present adds the place only
            // once.
            if (routeRequests[requestIndex].getDestination().getId().equals(routeRequests[requestIndex].getOrigin().getId())) {
                destination = true;
            }
            
            // The count is taken before this request adds anything; the same-id check above covers
            // the one case where both ends could duplicate each other.
            final int historyItemsCount = this.historyItems.size();
            
            for (int historyItemsIndex = 0; historyItemsIndex < historyItemsCount; ++historyItemsIndex) {
                
                final PlaceItem route = (PlaceItem) this.historyItems.elementAt(historyItemsIndex);
                
                if (routeRequests[requestIndex].getOrigin().getId().equals(route.getRoute().getId())) {
                    origin = true;
                }
                
                if (routeRequests[requestIndex].getDestination().getId().equals(route.getRoute().getId())) {
                    destination = true;
                }
                
                // Stops scanning once both ends are known to be present.
                if (origin && destination) {
                    
                    break;
                }
            }
            
            if (!origin) {
                
                final PlaceItem historyItemsRouteItem = new PlaceItem(routeRequests[requestIndex].getOrigin());
                this.historyItems.addElement(historyItemsRouteItem);
            }
            
            if (!destination) {
                
                final PlaceItem historyItemsRouteItem = new PlaceItem(routeRequests[requestIndex].getDestination());
                this.historyItems.addElement(historyItemsRouteItem);
            }
        }
    }
    
    public void showNotify() 
    {
        super.showNotify();
        
        // While an overlay is up, editing is turned off before the field is activated.
        if (ListCanvas.isOverlayShown()) {
            searchField.setEditing(false);
        }
        
        searchField.activate();
        
        // A deferred message is shown once and then cleared, so it does not repeat on later shows.
        if (pendingMessage != null) {
            
            TransitApp.sendPushNotification(pendingMessage);
            pendingMessage = null;
        }
    }

    
    public void hideNotify() 
    {
        // Frees memory whenever the screen leaves view.
        MemoryCleaner.collectGarbage();
    }

    
    private void showCurrentItem() 
    {
        // The row is created once and reused, so its state and text survive being removed and
        // re-added through refreshHistoryOf and showCurrentItemOf.
        if (currentItem == null) {
            
            currentItem = new LocationStatusBar();
            currentItem.setState(0);
        }
        
        currentItem.setCacheKey("search-current");
        addItem(currentItem);
    }

    private void showHistoryItems() 
    {
        final int historyItemsCount = this.historyItems.size();
        
        for (int index = 0; index < historyItemsCount; ++index) {
            
            final PlaceItem route = (PlaceItem) this.historyItems.elementAt(index);
            // Cache keys follow list position: search-hist-0, search-hist-1, and so on.
            route.setCacheKey(new StringBuffer().append("search-hist-").append(index).toString());
            addItem(route);
        }
    }

    /**
     * Returns the mode; PlaceRouteSearchThread reads it.
     */
    public final int getMode() 
    {
        return this.mode;
    }
    
    /**
     * Does nothing unless the request and both of its ends are set. For mode 0 the time is set to
     * now, then a PlaceRouteSearchThread runs the search, using the given canvas and commands for
     * its overlay.
     */
    private void startLoad(RouteRequest request, final ListCanvas listCanvas, final Command[] commands, final CommandListener commandListener) {
        
        if ((request != null) && (request.getDestination() != null) && (request.getOrigin() != null)) {
        
            if (request.getMode() == 0) {
                request.setTime(Calendar.getInstance().getTime());
            }
            
            PlaceRouteSearchThread searchThread = new PlaceRouteSearchThread(this, listCanvas, commands, commandListener, request);
            
            searchThread.start();
        }
    }
    
    /**
     * False only for a success: a non-null result with no summary and at least one leg. A null
     * result returns true.
     */
    public final boolean isSearchFailed() 
    {
        if ((currentResult != null) && (currentResult.getSummary() == null) && (currentResult.getLegCount() != 0)) {
        
            return false;
        }
        
        return true;
    }
    
    /**
     * Each completed text entry starts its own LocationSearchThread with this screen and the text.
     */
    public final void onCompleted(String text) 
    {
        final LocationSearchThread locationSearchThread = new LocationSearchThread(this, text);
        locationSearchThread.start();
    }
    
    /**
     * Scrolls to the top and resets the field, then puts back the text read beforehand, so the
     * typed query survives the reset.
     */
    private synchronized void refreshSearch() 
    {
        String oldText = this.searchField.getText();
        resetScroll();
        this.searchField.reset();
        this.searchField.setText(oldText);
    }
    
    /**
     * Only takes the rows off the list; currentItem and historyItems are kept so they can be added
     * back later.
     */
    private synchronized void refreshHistory() 
    {
        removeItem(currentItem);
        
        int historyItemsSize = this.historyItems.size();
        
        for (int index = 0; index < historyItemsSize; ++index) {
            
            removeItem((PlaceItem) this.historyItems.elementAt(index));
        }
    }
    
    /**
     * Removes the rows from the list but leaves the vector. populatePlaces empties it when it
     * refills.
     */
    private synchronized void refreshPlaces() 
    {
        int placeItemsSize = this.placeItems.size();
        
        for (int index = 0; index < placeItemsSize; ++index) {
            
            removeItem((PlaceItem) this.placeItems.elementAt(index));
        }
    }
    
    public void commandAction(final Command command, final Displayable displayable) 
    {
        if (command == this.backCommand) {
            
            searchField.clearInput();
            TransitApp.getScreenManager().goBack();
            repaint();
        } 
        else if (command == this.addFavouriteCommand) {
        
            // Ignored while a loading overlay is shown.
            if (!ListCanvas.isOverlayShown()) {
        
                final Vector items = this.getItems();
                final int itemsSize = items.size();
                
                // Proceeds with more than two items, or with exactly two when the second is a
                // PlaceItem or a LocationStatusBar in state 1.
                boolean showResults = itemsSize > 2;
                
                // Item 0 is always the search field, so index 1 is the first row after it.
                // Example: the field plus a location row still in state 0 gives two items and no
                // action.
                if (!showResults && (itemsSize == 2)) {
                    
                    final Object item = items.elementAt(1);
                    
                    showResults = (item instanceof PlaceItem) || ((item instanceof LocationStatusBar) && (((LocationStatusBar) item).getState() == 1));
                }
                
                if (showResults) {
            
                    // When the reminder is enabled, disableDestinationsReminder(false) is called
                    // and an InfoAlert is shown. Its OK comes back here as InfoAlert.okCommand
                    // and, with awaitingSaveConfirm false, opens the results.
                    if (TransitDatabase.getInstance().isDestinationsReminderEnabled()) {
                        
                        TransitDatabase.getInstance().disableDestinationsReminder(false);
                        TransitDatabase.getInstance();
                        final String message = this.strings.getFormattedString("S40_ALERT_FAVOURITE_DESTINATIONS_REMINDER_MESSAGE", new String[] { "10" });
                        
                        final InfoAlert alert = new InfoAlert(message, this);
                        TransitApp.getScreenManager().showAlert(alert, this);
                    } 
                    else {
                        
                        this.showResults();
                    }
                }
            }
        } 
        else if (command == InfoAlert.okCommand) {
            
            // Set only by itemSelected. OK saves selectedPlace, and the success text goes to
            // pendingMessage because goBack follows.
            if (this.awaitingSaveConfirm) {
                
                try {
                    
                    TransitDatabase.getInstance().addSavedStop(selectedPlace);
                    pendingMessage = this.strings.getString("S40_ALERT_FAVORITES_ONLINE_SAVED_MESSAGE_2");
                }
                catch (PersistenceSpaceException e) {
                    
                    final String message = this.strings.getString("S40_ALERT_FAVORITES_ONLINE_NOSPACE_MESSAGE");
                    final String title = this.strings.getString("S40_ALERT_FAVORITES_NOSPACE_TITLE");
                    final TitledAlert titledAlert = new TitledAlert(title, message, this);
                    TransitApp.getScreenManager().showAlert(titledAlert, this);
                }
                catch (DuplicateRecordException e) {
                    
                    TransitApp.sendPushNotification(this.strings.getFormattedString("S40_FAVOURITE_ONLINE_REPEAT", new String[] { String.valueOf(selectedPlace.getStartName()) }));
                }
                
                // The flag is cleared and the alert closed after every outcome, whether saved, out
                // of space or duplicate.
                this.awaitingSaveConfirm = false;
                TransitApp.getScreenManager().goBack();
            } 
            else {
                
                this.showResults();
            }
        } 
        else if ((command == InfoAlert.closeCommand) || (command == TitledAlert.okCommand) || (command == TitledAlert.closeCommand)){
            
            // Any other alert dismissal just closes the alert.
            TransitApp.getScreenManager().goBack();
        }
    }

    private void showResults() 
    {
        // Only the usable rows go to the favourites screen.
        final Vector filteredItems = filterItems(this.getItems());
        
        final AddFavouritesScreen favouritesScreen = new AddFavouritesScreen(filteredItems);
        TransitApp.getScreenManager().show(favouritesScreen);
    }

    
    /**
     * Keeps only LocationStatusBar items in state 1 and all PlaceItem items, in their original
     * order; an empty vector gives an empty result.
     */
    private static Vector filterItems(final Vector vector) 
    {
        final Vector filteredItems = new Vector();
        
        final int vectorSize = vector.size();
        
        for (int index = 0; index < vectorSize; ++index) {
        
            final Object vectorItem = vector.elementAt(index);
            
            if ((vectorItem instanceof LocationStatusBar) && (((LocationStatusBar) vectorItem).getState() == 1)) {
                
                filteredItems.addElement(vectorItem);
            }
            
            if (vectorItem instanceof PlaceItem) {
        
                filteredItems.addElement(vectorItem);
            }
        }
        
        return filteredItems;
    }

    
    /**
     * Event 1 acts on a selected row according to mode. Event 2 offers saving for every mode
     * except 4. The screen repaints after any event.
     */
    public final void onEvent(final Widget item, final int event) 
    {
        switch (event) {
            
            case 1:
                // isAssignableFrom matches subclasses as well as the class itself.
                if (ItemBase.class.isAssignableFrom(item.getClass())) {
                    
                    selectedPlace = this.resolvePlace(item);
                    
                    if (selectedPlace != null) {
                        
                        switch (this.mode) {
                            
                            case 0:
                                routeSource.setOrigin(selectedPlace);
                                // The planner then shows the updated request held in routeSource.
                                TransitApp.getScreenManager().popTo(TripPlannerForm.class);
                                break;
                            
                            case 1:
                                routeSource.setDestination(selectedPlace);
                                TransitApp.getScreenManager().popTo(TripPlannerForm.class);
                                break;
                            
                            case 2:
                                routeSource.setOrigin(selectedPlace);
                                
                                // The same two commands are passed on for the overlay that the
                                // search thread builds on this canvas.
                                this.startLoad(routeSource, this, new Command[] { this.backCommand, this.addFavouriteCommand }, this);
                                break;
                            
                            case 3:
                                routeSource.setDestination(selectedPlace);
                                
                                this.startLoad(routeSource, this, new Command[] { this.backCommand, this.addFavouriteCommand }, this);
                                break;
                            
                            case 4:
                            {
                                final Vector filteredItems = filterItems(this.getItems());
                                
                                // The chosen item is passed along with the filtered rows.
                                final AddFavouritesScreen favouritesScreen = new AddFavouritesScreen(filteredItems, item);
                                TransitApp.getScreenManager().show(favouritesScreen);
                                break;
                            }
                            
                            // Unlike modes 2 and 3, the overlay is raised here, before the journey
                            // thread starts.
                            case 5:
                            {
                                (ListCanvas.overlay = new LoadingOverlay(this, new Command[] { this.backCommand, this.addFavouriteCommand }, this)).startSpinner();
                                
                                final Waypoint waypoint;
                                (waypoint = new Waypoint()).setStop(selectedPlace);
                
                                final JourneySearchThread journeySearchThread = new JourneySearchThread(this, waypoint);
                                journeySearchThread.start();
                                break;
                            }
                                
                            default:
                                break;
                        }
                        
                    }
                }
                
                // Checked even when the block above handled the item. A LocationStatusBar in
                // state 2, set by onError, retries the location request. The item shows loading
                // before the request starts, since a fix may come back at once.
                if (LocationStatusBar.class.isAssignableFrom(item.getClass())) {
                    
                    switch (((LocationStatusBar) item).getState()) {
                        
                        case 2:
                            currentItem.setState(0);
                            registerListener();
                            break;
                        
                        default:
                            break;
                    }
                }
                break;
                
            case 2:
                // Ignored in mode 4; a resolved place gets a one-entry popup whose choice arrives
                // in itemSelected.
                if ((this.mode != 4) && ItemBase.class.isAssignableFrom(item.getClass())) {
                        
                    selectedPlace = this.resolvePlace(item);
                        
                    if (selectedPlace != null) {
                            
                        final PopupList popupList = new PopupList();
                        final PopupListItem popupListItem = new PopupListItem(this.strings.getString("S40_FAVOURITE_SAVE_FAVOURITE"));
                        popupList.appendItem(popupListItem);
                        popupList.setVisible(true);
                        popupList.setListener(this);
                    }
                }
                break;
                
            default:
                break;
        }
        
        repaint();
    }

    /**
     * Returns and stores the chosen place. While the field's state is neither 0 nor 1, the item is
     * taken as a PlaceItem. Otherwise a LocationStatusBar in state 1 gives the last location and
     * a PlaceItem gives its route. Anything else returns null.
     */
    private Transfer resolvePlace(final Widget item) 
    {
        // Example: in field state 2 a PlaceItem's route is taken under the Search label. In state
        // 0, a location row in state 1 gives the last location under CurrentPosition.
        if ((this.searchField.getState() != 1) && (this.searchField.getState() != 0)) {
            
            // The cast throws ClassCastException if the item is not a PlaceItem.
            selectedPlace = ((PlaceItem) item).getRoute();
            
            Analytics.addressSelected("Search", selectedPlace);
        } 
        else if (LocationStatusBar.class.isAssignableFrom(item.getClass()) && (((LocationStatusBar) item).getState() == 1)) {
            
            selectedPlace = LocationService.getLastLocation();
            
            Analytics.addressSelected("CurrentPosition", selectedPlace);
        } 
        else {
            
            if (!PlaceItem.class.isAssignableFrom(item.getClass())) {
                
                return null;
            }
            
            selectedPlace = ((PlaceItem) item).getRoute();
            
            Analytics.addressSelected("History", selectedPlace);
        }
        
        return selectedPlace;
    }
    


    /**
     * The parameter shadows the field, so the selectedPlace field is left unchanged. A row created
     * here is not added to the list. A null place changes nothing except the repaint. The label is
     * the start name, plus " - " and the end name when one exists, for example X - Y.
     */
    public final void onLocation(final Transfer selectedPlace) 
    {
        if (currentItem == null) {
            
            currentItem = new LocationStatusBar();
        }
        
        if (selectedPlace != null) {
            
            currentItem.setPlace(selectedPlace);
            currentItem.setLocation(selectedPlace.getStartName() + ((selectedPlace.getEndName() == null) ? "" : new StringBuffer().append(" - ").append(selectedPlace.getEndName()).toString()));
            currentItem.setAccuracy(LocationService.getLastAccuracy());
            currentItem.setState(1);
        }
        
        repaint();
    }
    
    /**
     * State 2 makes the row act as retry on the next event 1, as handled in onEvent.
     */
    public final void onError() 
    {
        currentItem.setState(2);
        repaint();
    }

    
    /**
     * With the reminder enabled, saving waits for the alert's OK, marked by awaitingSaveConfirm.
     * Otherwise the place is saved now and the notification is immediate.
     */
    public void itemSelected(final PopupList popupList, final PopupListItem popupListItem) 
    {
        if (TransitDatabase.getInstance().isDestinationsReminderEnabled()) {
            
            TransitDatabase.getInstance().disableDestinationsReminder(false);
            this.awaitingSaveConfirm = true;
            TransitDatabase.getInstance();
            final String message = this.strings.getFormattedString("S40_ALERT_FAVOURITE_DESTINATIONS_REMINDER_MESSAGE", new String[] { "10" });
            
            final InfoAlert alert = new InfoAlert(message, this);
            TransitApp.getScreenManager().showAlert(alert, this);
        } 
        else {
            
            try {
                
                TransitDatabase.getInstance().addSavedStop(selectedPlace);
                TransitApp.sendPushNotification(this.strings.getString("S40_ALERT_FAVORITES_ONLINE_SAVED_MESSAGE_2"));
            }
            catch (PersistenceSpaceException e) {
                
                final String message = this.strings.getString("S40_ALERT_FAVORITES_ONLINE_NOSPACE_MESSAGE");
                final String title = this.strings.getString("S40_ALERT_FAVORITES_NOSPACE_TITLE");
                final TitledAlert titledAlert = new TitledAlert(title, message, this);
                TransitApp.getScreenManager().showAlert(titledAlert, this);
            }
            catch (DuplicateRecordException e) {
                
                // String.valueOf turns a null start name into the text null.
                TransitApp.sendPushNotification(this.strings.getFormattedString("S40_FAVOURITE_ONLINE_REPEAT", new String[] { String.valueOf(selectedPlace.getStartName()) }));
            }
        }
        
    }
    
    /**
     * No action on dismissal; selectedPlace stays as it was.
     */
    public void listDismissed(final PopupList popupList) 
    {
    }
    
    /**
     * Static, so the message shows on whichever instance is shown next.
     */
    public static void setPendingMessage(final String pendingMessage) 
    {
        SearchScreen.pendingMessage = pendingMessage;
    }

    /**
     * Returns the value it assigns, for callers that want to chain it.
     */
    static Route setResult(final SearchScreen screen, final Route result) 
    {
        return screen.currentResult = result;
    }

    static Route getResult(final SearchScreen screen) 
    {
        return screen.currentResult;
    }

    static StringResources getStrings(final SearchScreen screen) 
    {
        return screen.strings;
    }

    static InputField getSearchField(final SearchScreen screen) 
    {
        return screen.searchField;
    }

    static Transfer getSelectedPlace(final SearchScreen screen) 
    {
        return screen.selectedPlace;
    }

    static void refreshSearchOf(final SearchScreen screen) 
    {
        screen.refreshSearch();
    }

    static void refreshHistoryOf(final SearchScreen screen) 
    {
        screen.refreshHistory();
    }

    /**
     * Empties placeItems, then adds each transfer both to the vector and to the list, keyed
     * place-0, place-1, and so on. Old rows leave the list only through refreshPlacesOf, since
     * this method clears the vector without removing them.
     */
    static void populatePlaces(final SearchScreen screen, final TransferList places) 
    {
        final int numPlaces = places.getTransferCount();
        screen.placeItems.removeAllElements();

        for (int index = 0; index < numPlaces; ++index) {
            final PlaceItem routeItem = new PlaceItem(places.getTransfer(index));
            routeItem.setCacheKey(new StringBuffer().append("place-").append(index).toString());
            screen.placeItems.addElement(routeItem);
            
            screen.addItem(routeItem);
        }
    }

    static void refreshPlacesOf(final SearchScreen screen) 
    {
        screen.refreshPlaces();
    }

    static MessageView getPendingItem(final SearchScreen screen) 
    {
        return screen.pendingItem;
    }

    /**
     * Adds the current-location row back to the list after refreshHistoryOf removed it.
     */
    static void showCurrentItemOf(final SearchScreen screen) 
    {
        screen.showCurrentItem();
    }

    /**
     * Adds the history rows back in their stored order.
     */
    static void showHistoryItemsOf(final SearchScreen screen) 
    {
        screen.showHistoryItems();
    }

    static MessageView setPendingItem(final SearchScreen screen, final MessageView pendingItem) 
    {
        return screen.pendingItem = pendingItem;
    }
}
