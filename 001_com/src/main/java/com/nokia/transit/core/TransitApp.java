package com.nokia.transit.core;

import com.nokia.maps.service.TransitService;
import com.nokia.mid.sx.SxInteger;
import com.nokia.mid.sx.SxObject;
import com.nokia.mid.sx.SxString;
import com.nokia.mid.sx.SxValue;
import com.nokia.transit.exception.NoConnectionException;
import com.nokia.transit.exception.NotFoundException;
import com.nokia.transit.exception.ParseException;
import com.nokia.transit.exception.TimeoutException;
import com.nokia.transit.license.Analytics;
import com.nokia.transit.location.LocationService;
import com.nokia.transit.logging.AsyncLogger;
import com.nokia.transit.model.Route;
import com.nokia.transit.model.Transfer;
import com.nokia.transit.model.TransferList;
import com.nokia.transit.model2.GeoPoint;
import com.nokia.transit.model2.Label;
import com.nokia.transit.model2.Location;
import com.nokia.transit.model2.PlaceList;
import com.nokia.transit.model2.RouteRequest;
import com.nokia.transit.model2.SearchOptions;
import com.nokia.transit.model2.StepList;
import com.nokia.transit.model2.Stop;
import com.nokia.transit.model2.StopList;
import com.nokia.transit.model2.TripList;
import com.nokia.transit.model2.Waypoint;
import com.nokia.transit.model2.WaypointList;
import com.nokia.transit.http.RequestManager;
import com.nokia.transit.resources.StringResources;
import com.nokia.transit.storage.TransitDatabase;
import com.nokia.transit.tripdetails.TripPlannerForm;
import com.nokia.transit.tripdetails.WelcomeScreen;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * Main application controller.
 */
public class TransitApp {

    private static MIDlet midlet;
    private static ScreenNavigator screenManager;
    private static StringResources strings;
    private static volatile AnimatorController animatorController = new AnimatorController();
    private static com.nokia.transit.model2.Route lastResult = null;
    /**
     * Holds the first non-null coverage list fetched. It is never cleared, so it serves every
     * later location.
     */
    private static WaypointList cachedResult = null;
    /**
     * Set by showPushScreen; sendPushNotification needs it set first.
     */
    private static SxObject pushScreen;

    /**
     * Initialize application controller.
     */
    public static void start(MIDlet mid) {
        // Must run before the other accessors, because getVersion, openUrl and exitApp use midlet.
        midlet = mid;

        // load string resources
        strings = StringResources.forLocale(TransitService.getLocaleTag());

        // Create screen manager instance
        screenManager = new ScreenNavigator((Display.getDisplay(midlet)));

        // Initialize default configuration
        com.nokia.transit.startup.Configurator.configure();

        // Check if database need initialization
        if (TransitDatabase.getInstance().isFirstLaunch()) {
            // db need initialization
            WelcomeScreen welcome = new WelcomeScreen();
            // A first launch shows the welcome screen; later launches go straight to the trip
            // planner.
            screenManager.show(welcome);
            screenManager.clear();
        } else {
            // skip welcome
            showMainScreen();
        }
    }


    public static void showMainScreen() {
        TripPlannerForm tripPlanner = new TripPlannerForm(null);
        screenManager.show(tripPlanner);
        screenManager.clear();
    }

    /**
     * Returns MIDlet instance.
     * @return The midlet instance
     */
    public static MIDlet getMIDlet() {
        return (midlet);
    }

    /**
     * Return screen manager.
     * @return The screen manager
     */
    public static ScreenNavigator getScreenManager() {
        return (screenManager);
    }

    /**
     * Return string manager.
     * @return The string resource manager.
     */
    public static StringResources getStrings() {
        return (strings);
    }

    /**
     * Quit MIDlet
     */
    public static void exitApp() {
        // The cast requires the MIDlet passed to start to be a NokiaTransitMIDlet. Any failure,
        // the cast included, is only logged.
        try {
            ((NokiaTransitMIDlet) midlet).destroyApp(true);
        } catch (Throwable tx) {
            AsyncLogger.logTrace(tx.getMessage());
        }
    }

    /**
     * Open given url with platform request.
     * @param url The url to invoke
     */
    public static void openUrl(String url) {
        try {
            // A failed platform request is logged and not reported to the caller.
            midlet.platformRequest(url);
        } catch(ConnectionNotFoundException cfx) {
            AsyncLogger.logWarn(cfx.getMessage(), cfx);
        }
    }

    /**
     * Search a route for the given request.
     *
     * @return the first city coverage entry of the route origin, or null.
     */
    public static synchronized Route search(RouteRequest parameters, boolean save) throws NoConnectionException, ParseException, TimeoutException, NotFoundException {
        Route result = null;
        com.nokia.transit.model2.Route response;

        // Each service failure is recorded under its own analytics label and rethrown unchanged.
        try {
            response = TransitService.getRoute(parameters);
        } catch (TimeoutException te) {
            Analytics.journeyError("Timeout");
            throw te;
        } catch (ParseException pe) {
            Analytics.journeyError("ParseException");
            throw pe;
        } catch (NoConnectionException ce) {
            Analytics.journeyError("NoConnection");
            throw ce;
        }

        // Stored before validation, so a rejected response still replaces the previous result.
        lastResult = response;
        // No response or no request is a failure. Zero legs is recorded as NoResults, but the
        // search still returns normally.
        if (response == null || response.getRequest() == null) {
            // Analytics raw event for not found error
            Analytics.journeyError("NoResults");
            throw new NoConnectionException();
        } else if (response.getLegCount() == 0) {
            // Analytics raw event for not found error
            Analytics.journeyError("NoResults");
        }

        if (lastResult != null) {
            // Returns the first city coverage waypoint for the request origin, or null when the
            // origin or the list is absent.
            result = loadFirstResult();
        }

        // Only searches that got this far are saved, and saveRecent also requires both origin and
        // destination.
        if (save) {
            saveRecent(parameters);
        }
        return result;
    }

    /**
     * Returns a reference to the last result.
     * @return The last route result.
     */
    public static com.nokia.transit.model2.Route getLastResult() {
        return (lastResult);
    }

    /**
     * Save recent search.
     */
    private static synchronized void saveRecent(RouteRequest parameters) {
        if (parameters.getDestination() != null && parameters.getOrigin() != null) {
            TransitDatabase.getInstance().saveRecentRoute(parameters);
        }
    }

    /**
     * Search for stops and/or locations with given name.
     *
     * @return The stops list.
     */
    public static synchronized TransferList findStops(String keyword) throws NoConnectionException, ParseException, TimeoutException, NotFoundException {
        TransferList stopList = new TransferList();
        boolean placeSearchFailed = false;
        boolean stationSearchFailed = false;
        NoConnectionException cause = null;
        StopList stops = null;
        PlaceList places = null;

        // find locations
        try {
            // Only NoConnectionException is tolerated here; a ParseException from either search
            // ends the whole call.
            Label searchLabel = new Label();
            searchLabel.setText(keyword);
            stops = TransitService.searchPlaces(searchLabel);
        } catch (NoConnectionException ce) {
            placeSearchFailed = true;
        }

        // find stations by name
        try {
            Location location = new Location();
            location.setName(keyword);
            // Set current user location if it is available
            Transfer lastLocation = LocationService.getLastLocation();
            // Without a known location, the station search runs on the name alone.
            if (lastLocation != null) {
                location.setLatitude(lastLocation.getLatitude());
                location.setLongitude(lastLocation.getLongitude());
            }
            places = TransitService.searchStationsByName(location);
        } catch (NoConnectionException ce) {
            cause = ce;
            stationSearchFailed = true;
        }

        // An exception is thrown only when both searches lose the connection, and it carries the
        // station search message.
        if (placeSearchFailed && stationSearchFailed) {
            throw new NoConnectionException(cause);
        }

        // convert stops
        if (stops != null) {
            // Service stops come first, then converted places, before sortAndTrim reorders the
            // list.
            for (int i = 0, il = stops.getStopCount(); i < il; i++) {
                stopList.addTransfer(stops.getStop(i));
            }
        }

        // convert places to stops
        if (places != null) {
            for (int i = 0, il = places.getPlaceCount(); i < il; i++) {
                stopList.addTransfer(places.getPlace(i).toTransfer());
            }
        }

        stopList.sortAndTrim();
        return stopList;
    }

    /**
     * Fetch connections from a given waypoint.
     * @param stop The waypoint to fetch
     * @return The step list
     */
    public static StepList fetchConnections(Waypoint stop) throws ParseException, NoConnectionException, TimeoutException, NotFoundException {
        return TransitService.searchNearby(stop);
    }

    /**
     * Fetch station board of given stop.
     * @param stop the stop to search
     * @return The filled in trip list
     */
    public static TripList fetchNearby(Stop stop) throws ParseException, NoConnectionException, TimeoutException, NotFoundException {
        return TransitService.getStationBoard(stop);
    }

    /**
     * Load trip route.
     */
    private static Route loadFirstResult() throws ParseException, NoConnectionException, TimeoutException, NotFoundException {
        Route firstCoverage = null;
        // search only calls this after checking that the last result has a request.
        Transfer start = lastResult.getRequest().getOrigin();
        if (start != null) {
            GeoPoint location = new GeoPoint();
            location.setLatitude(start.getLatitude());
            location.setLongitude(start.getLongitude());
            // Get first entry from city coverage request
            WaypointList coverage = TransitService.getCityCoverage(location);
            // A null or empty coverage list yields null.
            if(coverage != null && coverage.getCityCount() > 0) {
                firstCoverage = coverage.getCity(0);
            }
        }
        return (firstCoverage);
    }

    /**
     * Load city coverage for the given location; the first result is cached.
     */
    public static synchronized WaypointList fetchCachedResult(GeoPoint geopt) throws ParseException, NoConnectionException, TimeoutException, NotFoundException {
        // Same lock as the synchronized method; taking it again is reentrant.
        synchronized (TransitApp.class) {
            // geopt is ignored once a list is cached. A null result is not cached, so the next
            // call fetches again.
            if(cachedResult != null) {
                return cachedResult;
            }
            cachedResult = TransitService.getCityCoverage(geopt);
            return cachedResult;
        }
    }


    public static String getVersion() {
        // midlet is null until start has run.
        return (midlet.getAppProperty("MIDlet-Version"));
    }

    /**
     * Returns a reference to AnimatorController.
     *
     * @return AnimatorController.
     */
    public static AnimatorController getAnimatorController() {
        return animatorController;
    }

    // No operation.
    public static void ignoreEvent(int keyCode) {
    }

    /**
     * Utility method to fetch city coverage locations.
     *
     * @param location current location.
     * @return the city coverage list for the given location.
     */
    public static WaypointList fetchLocations(GeoPoint location) throws ParseException, NoConnectionException, TimeoutException, NotFoundException {
        return TransitService.searchCoverage(location);
    }

    public static void showPushScreen() {
        pushScreen = new SxObject("notification-push-screen");
    }

    public static void sendPushNotification(String msg) {
        // Throws NullPointerException unless showPushScreen ran first, which startApp does only on
        // a first start.
        pushScreen.send("a-function-to-call", new SxValue[]{new SxInteger(3000), new SxString(msg)});
    }

    /**
     * Load an image with given parameters.
     * @param request The search request.
     */
    public static Image loadImage(SearchOptions request) throws NoConnectionException, TimeoutException, NotFoundException {
        return TransitService.getMapImage(request);
    }

    /**
     * Check connection availability.
     * @return true if available, false otherwise.
     */
    public static boolean isAvailable() {
        RequestManager.getInstance();
        return (RequestManager.isNetworkAvailable());
    }
}
