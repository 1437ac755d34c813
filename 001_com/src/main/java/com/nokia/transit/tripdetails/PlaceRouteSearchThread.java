/*
 * Runs a route search for a SearchScreen on its own thread. It shows a loading overlay on the
 * given list canvas, runs the route request and stores the last result on the owning screen. It
 * then either opens the departure view or sends a notification. The success test is delegated to
 * owner.isSearchFailed(), so the result must be stored through setResult before that call. Caught
 * search exceptions are notified or logged, and then the owner's overlay is dismissed.
 */
package com.nokia.transit.tripdetails;

import com.nokia.maps.service.TransitService;
import com.nokia.transit.core.TransitApp;
import com.nokia.transit.exception.NoConnectionException;
import com.nokia.transit.exception.NotFoundException;
import com.nokia.transit.exception.ParseException;
import com.nokia.transit.exception.TimeoutException;
import com.nokia.transit.ui.widget.LoadingOverlay;
import com.nokia.transit.logging.AsyncLogger;
import com.nokia.transit.model.Route;
import com.nokia.transit.model2.RouteRequest;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;

final class PlaceRouteSearchThread extends Thread
{

    /**
     * Canvas the loading overlay is drawn on; commands and listener are handed to that overlay.
     */
    private final ListCanvas screen;
    private final Command[] commands;
    private final CommandListener listener;
    private final RouteRequest request;
    /**
     * Screen whose result, strings, search field and mode this thread reads and writes.
     */
    private final SearchScreen owner;

    /**
     * Only stores its arguments; the search starts when run is called through start.
     */
    PlaceRouteSearchThread(final SearchScreen owner, final ListCanvas screen, final Command[] commands, final CommandListener listener, final RouteRequest request) 
    {
        this.owner = owner;
        this.screen = screen;
        this.commands = commands;
        this.listener = listener;
        this.request = request;
    }

    public void run() 
    {
        (ListCanvas.overlay = new LoadingOverlay(screen, commands, listener)).startSpinner();
        
        try {
            
        // Blocks this thread until the backend answers or one of the caught exceptions is thrown.
        final Route route = TransitApp.search(request, true);
        SearchScreen.setResult(owner, TransitApp.getLastResult());
        
        // isSearchFailed() is true unless the stored result is a success, so this branch reports
        // errors.
        if (owner.isSearchFailed()) {
        // With a summary present, its value is mapped to backend error text; a null result or a
        // missing summary gets the generic message instead.
        if ((SearchScreen.getResult(owner) != null) && (SearchScreen.getResult(owner).getSummary() != null)) {
        final String backendError = TransitService.getBackendError(SearchScreen.getResult(owner).getSummary().getValue());
        TransitApp.sendPushNotification(backendError);
        }else {
        TransitApp.sendPushNotification(SearchScreen.getStrings(owner).getString("S40_BACKEND_ERROR_GENERIC"));}}
        else {
        // Results open only while the overlay is still shown. The search text is cleared first, so
        // the field is empty if the user returns to this screen.
        if (ListCanvas.isOverlayShown()) {
        SearchScreen.getSearchField(owner).clearInput();
        final DepartureCanvas departureCanvas = new DepartureCanvas(route);
        TransitApp.getScreenManager().show(departureCanvas);
        // Only mode 3 also cuts the history back to the main screen
        // class, so back from the results returns there.
        if (owner.getMode() == 3) {
        TransitApp.getScreenManager().truncateTo(TripPlannerForm.class);}}
        
        }}
        catch (NotFoundException e) {
        // Not-found is logged only. The other three exceptions also notify the user.
        AsyncLogger.logWarn(e.getMessage(),e);
        
        } catch (TimeoutException e) {
        TransitApp.sendPushNotification(SearchScreen.getStrings(owner).getString("S40_BACKEND_ERROR_GENERIC"));
        AsyncLogger.logWarn(e.getMessage(),e);
        
        } catch (ParseException e) {
        TransitApp.sendPushNotification(SearchScreen.getStrings(owner).getString("S40_BACKEND_ERROR_GENERIC"));
        AsyncLogger.logWarn(e.getMessage(),e);
        
        } catch (NoConnectionException e) {
        // Network error text is two string resources joined by a space.
        final String error = new StringBuffer().append(SearchScreen.getStrings(owner).getString("S40_LOCATIONLIST_NETWORK_ERROR1")).append(" ").append(SearchScreen.getStrings(owner).getString("S40_LOCATIONLIST_NETWORK_ERROR2")).toString();
        TransitApp.sendPushNotification(error);
        AsyncLogger.logWarn(e.getMessage(),e);}
        
        // Dismissal goes through the owner rather than the canvas passed in. It runs after success
        // and after each caught exception.
        owner.dismissOverlay();
        }
    }
