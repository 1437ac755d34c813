/*
 * Shows coverage for the device's current location. While shown, the screen listens to
 * LocationService, and each non-null fix starts a RouteLoaderThread that fetches nearby stations.
 * That thread calls back through the static helpers applyRoute, showMessage, refreshRouteItem and
 * hideSpinnerOf. These set the status bar text, derive a routing type from the route's entry
 * codes, and add the routing and operator labels. The status bar gets state 0 at construction and
 * on retry, state 1 from showLocation and state 2 from onError; tapping it in state 2 requests the
 * location again.
 */
package com.nokia.transit.moreinfo;

import com.nokia.transit.location.LocationService;
import com.nokia.transit.location.ResultListener;
import com.nokia.transit.license.Analytics;
import com.nokia.transit.model.Route;
import com.nokia.transit.model.Transfer;
import com.nokia.transit.ui.widget.LocationStatusBar;
import com.nokia.transit.ui.widget.SpinnerWidget;
import com.nokia.transit.ui.widget.TwoLineLabel;
import com.nokia.transit.ui.widget.Widget;

/**
 * Coverage screen for the current city. The screen contains location status
 * bar, the routing type and the list of operators found for the current
 * location.
 */
public final class CurrentCityScreen extends BaseInfoScreen implements ResultListener {

    private LocationStatusBar statusBar;
    private SpinnerWidget spinner;
    /**
     * Null until the first applyRoute call builds it; after that it is reused unchanged.
     */
    private StringBuffer operatorsText = null;
    private TwoLineLabel operatorsItem = null;
    private TwoLineLabel routeItem = null;
    /**
     * Stays -1 until a route result arrives. In showRouteItem, 1 means simple routing, 2 or 3
     * means timetable, and any other value means no routing.
     */
    private int routeType = -1;

    /**
     * Constructor to create simple city screen window.
     * 
     */
    public CurrentCityScreen() {
        super();

        statusBar = new LocationStatusBar();
        statusBar.setVisible(false);
        statusBar.setState(0);
        addItem(statusBar);

        setEventListener(this);
    }

    protected final String getScreenTitle() {
        return strings.getString("S40_MOREINFO_COVERED_MY_CURRENT_CITY");
    }

    public final void onLocation(Transfer location) {
        if (location != null) {
            // The station fetch runs on its own thread, so this callback returns at once; a null
            // location is ignored.
            new RouteLoaderThread(this, location).start();
        }
    }

    public final void onError() {
        statusBar.setVisible(true);
        // releaseItem offers a retry on tap only in state 2.
        statusBar.setState(2);
        hideSpinner();
        repaint();
    }

    private void showLocation(String location) {
        statusBar.setVisible(false);
        statusBar.setState(1);
        statusBar.setLocation(location);
        statusBar.setAccuracy(LocationService.getLastAccuracy());
    }

    private void showRouteItem() {
        // Removing first and then re-adding keeps the label from being added twice. A label is
        // built only on the first call, so later changes to routeType do not replace it.
        removeItem(routeItem);
        if (routeItem == null) {
            // For example, entry codes SR then TT give routeType 3 in applyRoute, which shows the
            // timetable label; -1 or 0 fall through to the no-routing label.
            switch (routeType) {
                case 1:
                    Analytics.coverageCityType("SimpleRouting");
                    routeItem = new TwoLineLabel(strings.getString("S40_MOREINFO_COVERED_SIMPLE_ROUTING_TITLE"),
                            strings.getString("S40_MOREINFO_COVERED_SIMPLE_ROUTING_DESCRIPTION"));
                    break;
                case 2:
                case 3:
                    Analytics.coverageCityType("Timetable");
                    routeItem = new TwoLineLabel(strings.getString("S40_MOREINFO_COVERED_SCHEDULE_ROUTING_TITLE"),
                            strings.getString("S40_MOREINFO_COVERED_SCHEDULE_ROUTING_DESCRIPTION"));
                    break;
                default:
                    Analytics.coverageCityType("NoCoverage");
                    routeItem = new TwoLineLabel(strings.getString("S40_MOREINFO_COVERED_WITHOUT_ROUTING"), "");
                    break;
            }
            routeItem.setVisible(false);
        }
        addItem(routeItem);
    }

    private void ensureSpinner() {
        if (spinner == null) {
            spinner = new SpinnerWidget(this);
            addItem(spinner);
        }
        // start runs on every call, even when the spinner already existed, as on a retry.
        spinner.start();
    }

    private void hideSpinner() {
        if (spinner != null) {
            spinner.stop();
        }

        // Removal and reset run even when no spinner exists, so the next ensureSpinner builds
        // a fresh one.
        removeItem(spinner);
        spinner = null;
        repaint();
    }

    public final void showNotify() {
        super.showNotify();
        Analytics.viewCoverageDomain();

        LocationService.addListener(this);
        LocationService.setAlwaysUpdate(false);
        LocationService.requestLocation();
        // The spinner is shown only while the status bar is still in state 0; after a result or an
        // error, coming back to the screen just requests a fresh location.
        switch (statusBar.getState()) {
            case 0:
                ensureSpinner();
                break;
        }
    }

    protected final void hideNotify() {
        // Stops location callbacks while the screen is hidden; showNotify adds the listener back.
        LocationService.removeListener(this);
    }

    protected final void releaseItem(Widget source, int eventType) {
        if (source instanceof LocationStatusBar) {
            switch (((LocationStatusBar) source).getState()) {
                case 2:
                    // Retry from the error state: request a new fix, reset the bar to state 0 and
                    // hidden, and show the spinner again.
                    LocationService.setAlwaysUpdate(false);
                    LocationService.requestLocation();
                    statusBar.setState(0);
                    statusBar.setVisible(false);
                    ensureSpinner();
                    break;
            }
        }
    }

    protected final void onListSelected() {
    }

    static void applyRoute(CurrentCityScreen screen, Route route) {
        // A route without a code shows an empty location name.
        screen.showLocation(route.getCode() != null ? route.getCode() : "");

        int result = 0;
        String type;
        if (route.getEntryCount() <= 0) {
            result = 0;
        } else {
            // SR adds 1 and TT or RT adds 2, each at most once. So SR, SR, TT goes 0 to 1 to 1 to
            // 3, and an SR,TT entry sets 3 and stops the loop. Any other code leaves the value
            // unchanged.
            for (int i = 0; i < route.getEntryCount(); i++) {
                type = route.getEntry(i).getCode();
                if (((type.equals("SR") && result != 1)
                        && result != 3)) {
                    result++;
                } else if (((type.equals("TT") || type.equals("RT"))
                        && result != 2)
                        && result != 3) {
                    result += 2;
                } else if (type.equals("SR,TT")) {
                    result = 3;
                    break;
                }
            }
        }
        screen.routeType = result;

        screen.showRouteItem();

        // Operator text is built once per screen; later routes keep the first text. A route with
        // no entries leaves it empty.
        if (screen.operatorsText == null) {
            screen.operatorsText = new StringBuffer();

            final int count = route.getEntryCount();
            for (int i = 0; i < count - 1; i++) {
                screen.operatorsText.append(route.getEntry(i).getTitle() + ", ");
            }
            if (count > 0) {
                screen.operatorsText.append(route.getEntry(count - 1).getTitle());
            }
        }

        // Same remove-then-add as in showRouteItem: the label is built once, from the first
        // operator text, and re-added on every route.
        screen.removeItem(screen.operatorsItem);
        if (screen.operatorsItem == null) {
            screen.operatorsItem = new TwoLineLabel(strings.getString("S40_MOREINFO_COVERED_DETAIL_OPERATORS"),
                    screen.operatorsText.toString());
            screen.operatorsItem.setVisible(false);
        }

        screen.addItem(screen.operatorsItem);
    }

    static void showMessage(CurrentCityScreen screen, String message) {
        // Only the status bar text changes; showLocation sets the bar's state and visibility.
        screen.showLocation(message);
    }

    static void refreshRouteItem(CurrentCityScreen screen) {
        // No route found: show the item for a city without coverage
        screen.routeType = 0;
        // showRouteItem keeps an existing label, so this changes the display only when no routing label
        // exists yet.
        screen.showRouteItem();
    }

    static void hideSpinnerOf(CurrentCityScreen screen) {
        // Lets the loader thread reach the private hideSpinner.
        screen.hideSpinner();
    }
}
