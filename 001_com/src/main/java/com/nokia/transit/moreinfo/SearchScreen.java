/*
 * Lets the user search for stations by name and lists the matches. The constructor places a search
 * InputField, with its hint and icon, at the top. When the field reports completion, onCompleted
 * starts a SearchTask thread, which calls back through the static accessors to show station rows
 * or a no-results label, and finally restores the query. The keyboard callbacks move the inherited
 * list widget and the search field so the field is back near the top when the keyboard hides.
 * Tapping a row hides the keyboard and opens that station's route detail.
 */
package com.nokia.transit.moreinfo;

import com.nokia.maps.service.TransitService;
import com.nokia.transit.core.TransitApp;
import com.nokia.transit.tripdetails.ScreenEventListener;
import com.nokia.transit.ui.widget.InputField;
import com.nokia.transit.ui.widget.Widget;
import com.nokia.transit.ui.widget.WrappedLabel;
import com.nokia.transit.ui.widget.MenuItem;
import com.nokia.transit.tripdetails.alerts.KeyboardListener;
import com.nokia.transit.license.Analytics;
import com.nokia.transit.license.ImageCache;
import com.nokia.transit.license.StringCallback;
import com.nokia.transit.location.LocationService;
import com.nokia.transit.model.Route;

import java.util.Vector;

import javax.microedition.lcdui.Image;

public class SearchScreen
extends BaseInfoScreen
implements ScreenEventListener,
KeyboardListener,
StringCallback {
    private final String hint = strings.getString("S40_MOREINFO_COVERED_HINT");
    /**
     * Holds the rows added by the last showStations so clearStations removes exactly those. It is
     * null until the first result.
     */
    private Vector stationItems = null;
    private InputField searchField;
    private WrappedLabel statusItem;

    public SearchScreen() {
        // The field starts in editing mode only when the base screen reports gestures as locked.
        boolean gestureLocked = this.isGestureLocked();
        Image searchIcon = ImageCache.getInstance().loadImage("/ico_formfield_Search.png");
        this.searchField = new InputField(this);
        this.searchField.setText("");
        this.searchField.setEditing(gestureLocked);
        this.searchField.setHint(this.hint);
        this.searchField.setSelectable(true);
        this.searchField.setListener(this);
        this.searchField.setActionIcon(searchIcon);
        this.searchField.setState(0);
        this.addItem(this.searchField);
        this.setEventListener(this);
    }

    /**
     * Clears earlier rows and any earlier label before adding the new one, so a status and a
     * result list never show together.
     */
    private synchronized void showStatus(String string) {
        this.clearStations();
        this.statusItem = new WrappedLabel(string);
        this.addItem(this.statusItem);
        this.searchField.reset();
    }

    /**
     * The item is removed but the field keeps its reference, so a later call removes the same
     * widget again.
     */
    private synchronized void removeStatus() {
        if (this.statusItem != null) {
            this.removeItem(this.statusItem);
        }
    }

    @Override
    public final void onCompleted(String string) {
        // Each completion starts its own thread. SearchTask drops the work if the field text has
        // changed by the time it runs.
        new SearchTask(this, string).start();
    }

    @Override
    public final void onKeyboardShown() {
        // Only the inherited list widget is removed here; onKeyboardHidden puts it back.
        this.removeItem(super.list);
        this.repaint();
    }

    private synchronized void restoreQuery() {
        // The text is saved before the reset and written back afterwards, so the reset does not
        // lose the user's query. Scrolling is also reset.
        String text = this.searchField.getText();
        this.resetScroll();
        this.searchField.reset();
        this.searchField.setText(text);
    }

    /**
     * A null vector leaves the screen unchanged. Otherwise the previous rows are replaced, and
     * stationItems records every added row for clearStations.
     */
    private synchronized void showStations(Vector stations) {
        if (stations == null) {
            return;
        }
        this.searchField.reset();
        this.clearStations();
        this.stationItems = new Vector();
        int count = stations.size();
        int index = 0;
        while (index < count) {
            Route route = (Route)stations.elementAt(index);
            MenuItem menuItem = new MenuItem(route);
            // Distance from the last known position, when one is available
            String distance = null;
            // If a coordinate string is not numeric, Float.parseFloat throws
            // NumberFormatException. SearchTask's catch of Exception absorbs it, and rows added
            // before that point stay on screen.
            if (null != LocationService.getLastLocation()) {
                final float meters = TransitService.distanceMeters(
                        (float)LocationService.getLastLocation().getLatitude(), (float)LocationService.getLastLocation().getLongitude(),
                        Float.parseFloat(route.getLatitude()), Float.parseFloat(route.getLongitude()));
                distance = String.valueOf(meters);
            }
            menuItem.setSubtitle(distance);
            this.stationItems.addElement(menuItem);
            this.addItem(menuItem);
            ++index;
        }
    }

    /**
     * Removes the status label and each row in stationItems. The vector itself is left as is and
     * is replaced by the next showStations.
     */
    private void clearStations() {
        this.removeStatus();
        if (this.stationItems != null) {
            int index = 0;
            while (index < this.stationItems.size()) {
                MenuItem menuItem = (MenuItem)this.stationItems.elementAt(index);
                this.removeItem(menuItem);
                ++index;
            }
        }
    }

    @Override
    protected final String getScreenTitle() {
        return strings.getString("S40_MOREINFO_COVERED_SEARCH");
    }

    @Override
    protected final void releaseItem(Widget widget, int eventType) {
        // Event types other than 1 and 2 are ignored.
        switch (eventType) {
            default: {
                return;
            }
            case 2: 
            case 1: {
                // isAssignableFrom also accepts subclasses.
                if (MenuItem.class.isAssignableFrom(widget.getClass())) {
                    this.openStation((MenuItem)widget);
                }
            }
        }
    }

    private synchronized void openStation(MenuItem menuItem) {
        // Hides the keyboard first so the field is back in place before the screen is left.
        this.onKeyboardHidden();
        RouteDetailScreen routeDetailScreen = new RouteDetailScreen(menuItem.getItem());
        if (TransitApp.getScreenManager().getCurrent() == this) {
            TransitApp.getScreenManager().show(routeDetailScreen);
        }
    }

    @Override
    protected void hideNotify() {
        super.onHide();
    }

    public void showNotify() {
        super.showNotify();
        Analytics.viewCoverageSearch();
    }

    @Override
    public final void onKeyboardHidden() {
        if (this.searchField.isEditing()) {
            this.searchField.stopEditing(true);
        }
        // The field is reinserted at index 0 first and then the list is inserted in front of it,
        // which gives the order list, search field, then the rest.
        this.removeItem(super.list);
        this.removeItem(this.searchField);
        this.insertItem(this.searchField, 0);
        this.insertItem(super.list, 0);
        this.repaint();
    }

    @Override
    protected final void onListSelected() {
        this.onKeyboardHidden();
    }

    /**
     * Static accessors for SearchTask on its thread. The methods they reach, other than this
     * getter, are synchronized on the screen.
     */
    static InputField getSearchField(SearchScreen screen) {
        return screen.searchField;
    }

    static void restoreQueryOf(SearchScreen screen) {
        screen.restoreQuery();
    }

    static void removeStatusOf(SearchScreen screen) {
        screen.removeStatus();
    }

    static void showStationsOf(SearchScreen screen, Vector stations) {
        screen.showStations(stations);
    }

    static void showStatusOf(SearchScreen screen, String string) {
        screen.showStatus(string);
    }
}
