/*
 * Shows the details of one Route: a title from the route name, a routing-type label, a
 * comma-separated operator list and a spacer, all built once in the constructor from the route's
 * entries. countRoutingType and buildOperatorsText both read the route field, so the constructor
 * stores the route before it calls them. The routing and operator labels use the same string keys
 * and type mapping as the current-city coverage screen. Widget events are ignored, back returns to
 * the previous screen, and hiding the screen releases resources.
 */
package com.nokia.transit.moreinfo;

import com.nokia.transit.core.TransitApp;
import com.nokia.transit.resources.StringResources;
import com.nokia.transit.model.Route;
import com.nokia.transit.tripdetails.ListCanvas;
import com.nokia.transit.tripdetails.ScreenEventListener;
import com.nokia.transit.ui.widget.BlackScreen;
import com.nokia.transit.ui.widget.SpacerView;
import com.nokia.transit.ui.widget.TextImageItem;
import com.nokia.transit.ui.widget.TwoLineLabel;
import com.nokia.transit.ui.widget.Widget;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

/**
 * Route detail viewer
 */
public final class RouteDetailScreen extends ListCanvas implements ScreenEventListener, CommandListener {

    private static final StringResources strings = TransitApp.getStrings();
    private final Command backCommand = new Command("", Command.BACK, 0);
    private BlackScreen header;
    private TextImageItem titleItem;
    private Route route;
    private StringBuffer operatorsText;
    private int routeType = -1;

    public RouteDetailScreen(Route route) {
        super();

        setEventListener(this);

        // Must be set before countRoutingType and buildOperatorsText run below, because both read
        // this field.
        this.route = route;

        clearItems();

        setBackground(header = new BlackScreen());
        titleItem = new TextImageItem();
        titleItem.setText(this.route.getName());
        addItem(titleItem);
        addCommand(backCommand);
        setCommandListener(this);

        TwoLineLabel label;

        SpacerView routingItem;

        routeType = countRoutingType();
        buildOperatorsText();

        // Type 1 gives the simple-routing label, types 2 and 3 give the timetable label, and 0
        // gives the no-routing label.
        switch (routeType) {
            case 1:
                label = new TwoLineLabel(strings.getString("S40_MOREINFO_COVERED_SIMPLE_ROUTING_TITLE"),
                        strings.getString("S40_MOREINFO_COVERED_SIMPLE_ROUTING_DESCRIPTION"));
                break;
            case 2:
            case 3:
                label = new TwoLineLabel(strings.getString("S40_MOREINFO_COVERED_SCHEDULE_ROUTING_TITLE"),
                        strings.getString("S40_MOREINFO_COVERED_SCHEDULE_ROUTING_DESCRIPTION"));
                break;
            default:
                label = new TwoLineLabel(strings.getString("S40_MOREINFO_COVERED_WITHOUT_ROUTING"), "");
                break;
        }
        // The routing label, the operator label and the spacer are all added hidden; nothing in
        // this class makes them visible again.
        label.setVisible(false);
        addItem(label);

        TwoLineLabel operatorsItem;
        operatorsItem = new TwoLineLabel(strings.getString("S40_MOREINFO_COVERED_DETAIL_OPERATORS"), operatorsText.toString());
        operatorsItem.setVisible(false);
        addItem(operatorsItem);
        routingItem = new SpacerView();
        routingItem.setVisible(false);
        addItem(routingItem);
    }

    public final void onEvent(Widget source, int eventType) {
    }

    protected final void hideNotify() {
        super.releaseResources();
    }

    public final void showNotify() {
        super.showNotify();
    }

    /**
     * Derives the routing type from the entry codes. SR counts 1 and TT or RT counts 2, each only
     * once, so TT, SR goes 0 to 2 to 3, SR alone gives 1, and no entries give 0. An SR,TT entry
     * returns 3 at once, and other codes are skipped.
     */
    private int countRoutingType() {
        int result = 0;
        String type;
        if (route != null && route.getEntryCount() > 0) {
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
                    return 3;
                }
            }
        }
        return result;
    }

    /**
     * Joins entry names with ", ", e.g. A, B, C gives "A, B, C". The last name is appended outside
     * the loop; a route with no entries gives empty text.
     */
    private void buildOperatorsText() {
        operatorsText = new StringBuffer();

        final int count = route.getEntryCount();
        for (int i = 0; i < count - 1; i++) {
            operatorsText.append(route.getEntry(i).getTitle() + ", ");
        }
        if (count > 0) {
            operatorsText.append(route.getEntry(count - 1).getTitle());
        }
    }

    public final void commandAction(Command cmd, Displayable displayable) {
        if (cmd == backCommand) {
            // Normal back navigation operation
            TransitApp.getScreenManager().goBack();
        }
    }
}
