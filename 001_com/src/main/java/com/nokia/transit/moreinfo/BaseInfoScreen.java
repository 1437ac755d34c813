/*
 * Shared base for the coverage screens, each with a ToggleItem header and a swipe menu that lists
 * the current city, nearby and search screens. The menu is static, so every instance clears,
 * refills and reselects the same ListMenu in its constructor, using the subclass title from
 * getScreenTitle. onEvent routes taps: checking the header opens the swipe menu and calls
 * onListSelected, picking a menu entry swaps in the matching screen through openCoveredRoute, and
 * any other widget goes to the subclass's releaseItem. fetchStationsNear gives subclasses and
 * their loader thread one call for a station lookup.
 */
package com.nokia.transit.moreinfo;

import com.nokia.transit.core.TransitApp;
import com.nokia.transit.exception.NoConnectionException;
import com.nokia.transit.exception.NotFoundException;
import com.nokia.transit.exception.ParseException;
import com.nokia.transit.exception.TimeoutException;
import com.nokia.transit.resources.StringResources;
import com.nokia.transit.model.Transfer;
import com.nokia.transit.model2.GeoPoint;
import com.nokia.transit.model2.WaypointList;
import com.nokia.transit.tripdetails.GestureCanvas;
import com.nokia.transit.tripdetails.ScreenEventListener;
import com.nokia.transit.ui.widget.BlackScreen;
import com.nokia.transit.ui.widget.ListMenu;
import com.nokia.transit.ui.widget.ToggleItem;
import com.nokia.transit.ui.widget.Widget;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

/**
 * Base for the coverage screens. The swipe menu links to the current city,
 * nearby and search screens.
 */
public abstract class BaseInfoScreen extends GestureCanvas implements ScreenEventListener, CommandListener {

    protected static final StringResources strings = TransitApp.getStrings();
    private Command backCommand = new Command("", Command.BACK, 1);
    private BlackScreen header;
    protected ToggleItem list;
    /**
     * One menu instance is shared by all screens of this type; each constructor clears and refills
     * it, so it reflects the most recently built screen.
     */
    private static ListMenu coveredMenu = new ListMenu(strings.getString("S40_MOREINFO_COVERED"));

    public BaseInfoScreen() {
        super(coveredMenu);

        addCommand(backCommand);
        setCommandListener(this);


        setBackground(header = new BlackScreen());

        list = new ToggleItem();
        // getScreenTitle() runs here, inside the superclass constructor, before subclass fields are
        // initialised. Implementations must not rely on instance state.
        list.setText(getScreenTitle());
        addItem(list);

        coveredMenu.clearItems();
        coveredMenu.addItem(strings.getString("S40_MOREINFO_COVERED_MY_CURRENT_CITY"));
        coveredMenu.addItem(strings.getString("S40_MOREINFO_COVERED_NEARBY"));
        coveredMenu.addItem(strings.getString("S40_MOREINFO_COVERED_SEARCH"));

        // The title is the same localized string as one of the three entries above; for example,
        // CurrentCityScreen returns the current-city string.
        coveredMenu.selectItem(getScreenTitle());
        coveredMenu.setExpanded(false);
    }

    protected abstract String getScreenTitle();

    public void commandAction(Command cmd, Displayable displayable) {
        if (cmd == backCommand) {
            // Normal back navigation operation
            if (isSwipeActive()) {
                disableSwipe();
            } else {
                TransitApp.getScreenManager().goBack();
            }
        }
    }

    protected final void openCoveredRoute(Widget source) {
        BaseInfoScreen screen;
        // The cast holds because onEvent calls this method only for ListMenu sources.
        String selected = ((ListMenu) source).getSelectedItem();

        // The menu is closed and the header unchecked before any replacement, so the current
        // screen stays collapsed if no new screen is shown.
        disableSwipe();
        list.setChecked(false);

        // Entries are matched by their localized text, not by index. Choosing the entry of the
        // screen already shown only closes the menu and skips replace.
        if (selected.equals(strings.getString("S40_MOREINFO_COVERED_MY_CURRENT_CITY"))) {
            if (!(this instanceof CurrentCityScreen)) {
                screen = new CurrentCityScreen();
                TransitApp.getScreenManager().replace(screen);
            }
        } else if (selected.equals(strings.getString("S40_MOREINFO_COVERED_NEARBY"))) {
            if (!(this instanceof NearbyScreen)) {
                screen = new NearbyScreen();
                TransitApp.getScreenManager().replace(screen);
            }
        } else if (selected.equals(strings.getString("S40_MOREINFO_COVERED_SEARCH"))) {
            if (!(this instanceof SearchScreen)) {
                screen = new SearchScreen();
                TransitApp.getScreenManager().replace(screen);
            }
        }
    }

    public void onEvent(Widget source, int eventType) {
        // Only event types 1 and 2 are handled; every other type is ignored.
        switch (eventType) {
            case 1:
            case 2:
                if (source instanceof ToggleItem) {
                    // Unchecking the header does nothing here; the menu is closed by back or by
                    // openCoveredRoute.
                    if (((ToggleItem) source).isChecked()) {
                        enableSwipe();
                        onListSelected();
                    }
                } else if (source instanceof ListMenu) {
                    openCoveredRoute(source);
                } else {
                    releaseItem(source, eventType);
                }
                break;
        }
    }

    protected abstract void onListSelected();

    protected abstract void releaseItem(Widget source, int eventType);

    protected static WaypointList fetchStationsNear(Transfer location) throws ParseException, NoConnectionException, TimeoutException, NotFoundException {
        // Only latitude and longitude are copied from the Transfer into a new GeoPoint; the result
        // and any of the four checked exceptions go straight to the caller.
        final GeoPoint from = new GeoPoint();
        from.setLatitude(location.getLatitude());
        from.setLongitude(location.getLongitude());
        return TransitApp.fetchCachedResult(from);
    }
}
