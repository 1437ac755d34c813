/*
 * Lists stations near the device's current position. showNotify registers the screen for location
 * callbacks, requests a fix and shows a spinner. Each non-null fix starts a NearbyTask thread,
 * which stores the fetched list through setResults, dismisses the spinner and calls
 * populateStations to add one row per station with its distance. A location error or an empty
 * result replaces the spinner with a status label. Tapping a row opens its route detail, and
 * hideNotify unregisters the location listener so no new fetches start while the screen is hidden.
 */
package com.nokia.transit.moreinfo;

import com.nokia.maps.service.TransitService;
import com.nokia.transit.core.TransitApp;
import com.nokia.transit.tripdetails.ScreenEventListener;
import com.nokia.transit.ui.widget.ListMenu;
import com.nokia.transit.ui.widget.SpinnerWidget;
import com.nokia.transit.ui.widget.ToggleItem;
import com.nokia.transit.ui.widget.Widget;
import com.nokia.transit.ui.widget.WrappedLabel;
import com.nokia.transit.ui.widget.MenuItem;
import com.nokia.transit.license.Analytics;
import com.nokia.transit.location.LocationService;
import com.nokia.transit.location.ResultListener;
import com.nokia.transit.model.Route;
import com.nokia.transit.model.Transfer;
import com.nokia.transit.model2.WaypointList;

import java.util.Vector;

public final class NearbyScreen
extends BaseInfoScreen
implements ResultListener,
ScreenEventListener {
    /**
     * This stays null until the first status is shown. showNotify checks it and skips the spinner
     * once a message is already on screen.
     */
    private WrappedLabel statusItem = null;
    private SpinnerWidget loader;
    private WaypointList results;
    /**
     * This and stationItems run in parallel: stationItems[i] is the row built from
     * stations.elementAt(i). The array is kept so the next populateStations can remove the old
     * rows before adding new ones.
     */
    private Vector stations = null;
    private MenuItem[] stationItems = null;

    public NearbyScreen() {
        this.setEventListener(this);
    }

    /**
     * Replaces any earlier status label rather than stacking a second one, and the new label goes
     * to the end of the list.
     */
    private void showStatus(String string) {
        this.removeItem(this.statusItem);
        this.statusItem = new WrappedLabel(string);
        this.addItem(this.statusItem);
    }

    protected final String getScreenTitle() {
        return strings.getString("S40_MOREINFO_COVERED_NEARBY");
    }

    @Override
    protected final void releaseItem(Widget widget, int eventType) {
        // Event types other than 1 and 2 return at once. Both of those fall out of the switch to
        // the row check below.
        switch (eventType) {
            default: {
                return;
            }
            case 1: 
            case 2: 
        }
        if (widget instanceof MenuItem) {
            this.openStation((MenuItem)widget);
        }
    }

    /**
     * The detail screen is pushed only while this screen is still current, so a late event after
     * the user has navigated away does not switch screens.
     */
    private synchronized void openStation(MenuItem menuItem) {
        RouteDetailScreen routeDetailScreen = new RouteDetailScreen(menuItem.getItem());
        if (TransitApp.getScreenManager().getCurrent() == this) {
            TransitApp.getScreenManager().show(routeDetailScreen);
        }
    }

    protected final void hideNotify() {
        LocationService.removeListener(this);
        super.onHide();
    }

    @Override
    public final void onEvent(Widget widget, int eventType) {
        // Unlike releaseItem, this also handles toggles and list menus. A tap on a row goes to the
        // same openStation.
        switch (eventType) {
            case 1:
            case 2:
                // Selecting a toggle re-enables the swipe item and does nothing else.
                if (widget instanceof ToggleItem) {
                    ToggleItem toggleItem = (ToggleItem)widget;
                    if (toggleItem.isChecked()) {
                        this.enableSwipe();
                        return;
                    }
                    break;
                }
                if (widget instanceof MenuItem) {
                    this.openStation((MenuItem)widget);
                    return;
                }
                if (widget instanceof ListMenu) {
                    this.openCoveredRoute(widget);
                }
                break;
            default:
                break;
        }
    }

    public final void showNotify() {
        super.showNotify();
        Analytics.viewNearbyCoverage();
        // The listener is registered before the request, so a fix delivered right away still
        // reaches onLocation.
        LocationService.addListener(this);
        LocationService.setAlwaysUpdate(false);
        LocationService.requestLocation();
        // The spinner is shown only while no status label exists, and an existing loader is
        // restarted instead of being added twice.
        if (this.statusItem == null) {
            if (this.loader == null) {
                this.loader = new SpinnerWidget(this);
                this.addItem(this.loader);
            }
            this.loader.start();
        }
    }

    @Override
    public final void onLocation(Transfer transfer) {
        // A null fix is dropped. Every other fix starts its own thread, so two fixes in a row run
        // two fetches.
        if (transfer != null) {
            new NearbyTask(this, transfer).start();
        }
    }

    @Override
    public final void onError() {
        // The message is the two network-error strings joined by one space: "A" and "B" give "A
        // B".
        StringBuffer buffer = new StringBuffer();
        String string = this.strings.getString("S40_LOCATIONLIST_NETWORK_ERROR1");
        buffer.append(new StringBuffer().append(string).append(" ").toString());
        buffer.append(this.strings.getString("S40_LOCATIONLIST_NETWORK_ERROR2"));
        this.showStatus(buffer.toString());
        this.stopLoader();
        this.stopLoader();
        this.repaint();
    }

    @Override
    protected final void onListSelected() {
    }

    private void stopLoader() {
        if (this.loader != null) {
            this.loader.stop();
        }
        this.removeItem(this.loader);
        this.loader = null;
        this.repaint();
    }

    /**
     * These static accessors let NearbyTask, which runs on its own thread, reach private state and
     * methods. setResults returns the same list it stores.
     */
    static WaypointList setResults(NearbyScreen screen, WaypointList list) {
        screen.results = list;
        return list;
    }

    static void dismissLoader(NearbyScreen screen) {
        screen.stopLoader();
    }

    /**
     * This runs on the NearbyTask thread after setResults. With at least one city, the old rows
     * are removed and one MenuItem is added per Route. With none, the spinner is stopped and a
     * backend error label is shown. The screen is repainted in both cases.
     */
    static void populateStations(NearbyScreen screen) {
        if (screen.results.getCityCount() > 0) {
            screen.stations = screen.results.getCities();
            if (screen.stationItems != null) {
                int length = screen.stationItems.length;
                for (int i = 0; i < length; i++) {
                    screen.removeItem(screen.stationItems[i]);
                }
            }
            Vector stations = screen.stations;
            if (stations != null) {
                int size = stations.size();
                screen.stationItems = new MenuItem[stations.size()];
                for (int i = 0; i < size; i++) {
                    Route route = (Route)stations.elementAt(i);
                    screen.stationItems[i] = new MenuItem(route);
                    MenuItem item = screen.stationItems[i];
                    // Distance from the last known position, when one is available
                    String distance = null;
                    // The subtitle is the float from distanceMeters turned into text, so 125.5f
                    // becomes "125.5". With no last location the subtitle stays null. Route
                    // coordinates are strings, parsed with Float.parseFloat.
                    if (LocationService.getLastLocation() != null) {
                        distance = String.valueOf(TransitService.distanceMeters((float)LocationService.getLastLocation().getLatitude(), (float)LocationService.getLastLocation().getLongitude(), Float.parseFloat(route.getLatitude()), Float.parseFloat(route.getLongitude())));
                    }
                    item.setSubtitle(distance);
                    screen.addItem(screen.stationItems[i]);
                }
            }
        } else {
            screen.stopLoader();
            screen.showStatus(strings.getString("S40_BACKEND_ERROR_GW0001"));
        }
        screen.repaint();
    }
}
