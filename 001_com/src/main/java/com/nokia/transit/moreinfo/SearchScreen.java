package com.nokia.transit.moreinfo;

import com.nokia.maps.service.TransitService;
import com.nokia.transit.core.TransitApp;
import com.nokia.transit.tripdetails.MapCanvas;
import com.nokia.transit.tripdetails.ScreenEventListener;
import com.nokia.transit.ui.widget.InputField;
import com.nokia.transit.ui.widget.Widget;
import com.nokia.transit.ui.widget.WrappedLabel;
import com.nokia.transit.ui.widget.MenuItem;
import com.nokia.transit.tripdetails.alerts.AlertCallback;
import com.nokia.transit.license.Analytics;
import com.nokia.transit.license.ImageCache;
import com.nokia.transit.license.StringCallback;
import com.nokia.transit.location.LocationService;
import com.nokia.transit.model.Route;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

/**
 * Searches stations by name and lists the matches below a search field.
 */
public class SearchScreen
extends BaseInfoScreen
implements ScreenEventListener,
AlertCallback,
StringCallback {
    private final String hint = strings.getString("S40_MOREINFO_COVERED_HINT");
    private Vector items2 = null;
    private InputField searchField;
    private WrappedLabel statusItem;
    private static Class itemClass;

    /**
     * Builds the search field: empty text, hint, search icon, this screen as listener and state 0.
     * It is added before any other item.
     */
    public SearchScreen() {
        SearchScreen searchScreen = this;
        String string = searchScreen.hint;
        boolean bl = ((MapCanvas)searchScreen).isGestureLocked();
        String string2 = string;
        SearchScreen searchScreen2 = this;
        ImageCache imageCache = ImageCache.getInstance();
        Image image2 = imageCache.loadImage("/ico_formfield_Search.png");
        searchScreen2.searchField = new InputField(searchScreen2);
        searchScreen2.searchField.setText("");
        // The field starts in editing mode only when gestures are locked.
        searchScreen2.searchField.setEditing(bl);
        searchScreen2.searchField.setHint(string2);
        InputField inputField = searchScreen2.searchField;
        inputField.setSelectable(true);
        inputField = searchScreen2.searchField;
        inputField.setListener(searchScreen2);
        inputField = searchScreen2.searchField;
        inputField.setActionIcon(image2);
        inputField = searchScreen2.searchField;
        inputField.setState(0);
        SearchScreen searchScreen3 = searchScreen2;
        ((MapCanvas)searchScreen3).addItem(searchScreen2.searchField);
        ((MapCanvas)this).setEventListener(this);
    }

    /**
     * Clears old stations and any status label before showing the message, then resets the field.
     */
    private synchronized void showStatus(String string) {
        this.clearStations();
        SearchScreen searchScreen = this;
        searchScreen.statusItem = new WrappedLabel(string);
        SearchScreen searchScreen2 = this;
        ((MapCanvas)searchScreen2).addItem(searchScreen2.statusItem);
        InputField inputField = this.searchField;
        inputField.reset();
    }

    /**
     * Removes the label from the screen only; the reference stays in statusItem.
     */
    private synchronized void removeStatus() {
        if (this.statusItem != null) {
            SearchScreen searchScreen = this;
            ((MapCanvas)searchScreen).removeItem(searchScreen.statusItem);
        }
    }

    @Override
    public final void onCompleted(String string) {
        new SearchTask(this, string).start();
    }

    @Override
    public final void onError() {
        ((MapCanvas)this).removeItem(super.list);
        ((Canvas)this).repaint();
    }

    /**
     * The text is read before reset() and written back after it, so the typed query survives the
     * reset.
     */
    private synchronized void restoreQuery() {
        SearchScreen searchScreen = this;
        InputField inputField = searchScreen.searchField;
        String string = inputField.getText();
        ((MapCanvas)searchScreen).resetScroll();
        inputField = searchScreen.searchField;
        inputField.reset();
        inputField = searchScreen.searchField;
        inputField.setText(string);
    }

    /**
     * A null vector leaves the screen unchanged. Otherwise the previous rows are replaced, and
     * items2 records every added row for clearStations.
     */
    private synchronized void showStations(Vector vector) {
        if (vector == null) {
            return;
        }
        InputField inputField = this.searchField;
        inputField.reset();
        this.clearStations();
        this.items2 = new Vector();
        int n = vector.size();
        int n2 = 0;
        while (n2 < n) {
            Route route = (Route)vector.elementAt(n2);
            Route route2 = route;
            MenuItem menuItem = new MenuItem(route2);
            MenuItem menuItem2 = menuItem;
            // Distance from the last known position, when one is available
            String string = null;
            if (null != LocationService.getLastLocation()) {
                menuItem = menuItem2;
                // The same coordinate convention as the nearby list: direction is parsed as the
                // first coordinate, operator as the second.
                final float f = TransitService.distanceMeters(
                        (float)LocationService.getLastLocation().getLatitude(), (float)LocationService.getLastLocation().getLongitude(),
                        Float.parseFloat(route2.getLatitude()), Float.parseFloat(route2.getLongitude()));
                string = String.valueOf(f);
            }
            menuItem.setSubtitle(string);
            this.items2.addElement(menuItem2);
            SearchScreen searchScreen2 = this;
            ((MapCanvas)searchScreen2).addItem(menuItem2);
            ++n2;
        }
    }

    private void clearStations() {
        this.removeStatus();
        if (this.items2 != null) {
            int n = 0;
            while (n < this.items2.size()) {
                SearchScreen searchScreen = this;
                Vector vector = searchScreen.items2;
                MenuItem menuItem = (MenuItem)vector.elementAt(n);
                ((MapCanvas)searchScreen).removeItem(menuItem);
                ++n;
            }
        }
    }

    @Override
    protected final String getScreenTitle() {
        return strings.getString("S40_MOREINFO_COVERED_SEARCH");
    }

    @Override
    protected final void releaseItem(Widget widget, int n) {
        switch (n) {
            default: {
                return;
            }
            case 2: 
            case 1: {
                // The class is looked up by name on first use and cached in itemClass.
                // isAssignableFrom also accepts subclasses.
                if ((itemClass == null ? (SearchScreen.itemClass = SearchScreen.loadClass(MenuItem.class.getName())) : itemClass).isAssignableFrom(widget.getClass())) {
                    this.openStation((MenuItem)widget);
                }
            }
        }
    }

    /**
     * Closes editing and reorders items first, then pushes the detail screen only if this screen
     * is still on top.
     */
    private synchronized void openStation(MenuItem menuItem) {
        this.onOk();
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
    public final void onOk() {
        InputField inputField = this.searchField;
        if (inputField.isEditing()) {
            inputField = this.searchField;
            inputField.stopEditing(true);
        }
        ((MapCanvas)this).removeItem(super.list);
        ((MapCanvas)this).removeItem(this.searchField);
        ((MapCanvas)this).insertItem(this.searchField, 0);
        ((MapCanvas)this).insertItem(super.list, 0);
        ((Canvas)this).repaint();
    }

    @Override
    protected final void onListSelected() {
        this.onOk();
    }

    /**
     * Static entry points for SearchTask, which runs on its own thread.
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

    static void showStationsOf(SearchScreen screen, Vector vector) {
        screen.showStations(vector);
    }

    static void showStatusOf(SearchScreen screen, String string) {
        screen.showStatus(string);
    }

    // Resolves a class by name for the type check in releaseItem
    private static Class loadClass(String name) {
        try {
            return Class.forName(name);
        }
        catch (ClassNotFoundException classNotFoundException) {
            // A missing class becomes an unchecked Error, so releaseItem needs no handler.
            throw new NoClassDefFoundError(classNotFoundException.getMessage());
        }
    }
}
