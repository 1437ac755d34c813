/*
 * Shows the departures from one stop as a list: a title, the station item, a map of the stop, then
 * one panel per trip, or a no-data label when there are no trips. The constructor builds the whole
 * list in that order. When a stop point is given, it starts a background thread that loads the
 * map. The two commands either go back or open a search screen with this stop as the origin.
 * Tapping the map opens a nearby map at the map's current coordinates. Line colors come from each
 * service's hex color attribute and are brightened before use.
 */
package com.nokia.transit.tripdetails;

import com.nokia.maps.service.GeoPoint;
import com.nokia.maps.service.TransitService;
import com.nokia.mid.ui.VirtualKeyboard;
import com.nokia.transit.core.TransitApp;
import com.nokia.transit.resources.StringResources;
import com.nokia.transit.model.Segment;
import com.nokia.transit.model.Service;
import com.nokia.transit.model.Transfer;
import com.nokia.transit.model2.RouteRequest;
import com.nokia.transit.model2.TripList;
import com.nokia.transit.ui.widget.BlackScreen;
import com.nokia.transit.ui.widget.MapView;
import com.nokia.transit.ui.widget.StationItem;
import com.nokia.transit.ui.widget.TextImageItem;
import com.nokia.transit.ui.widget.TripDetailsPanel;
import com.nokia.transit.ui.widget.Widget;
import com.nokia.transit.ui.widget.WrappedLabel;
import com.nokia.transit.util.LineInfo;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

public final class DeparturesScreen extends ListCanvas implements ScreenEventListener, CommandListener {
    private static final StringResources texts = TransitApp.getStrings();
    private final Command journeyFromHereCommand;
    private final Command backCommand;
    /**
     * Location of the stop; when it is null the map is never loaded and stays hidden.
     */
    private GeoPoint stopData;
    private TripList departures;
    private BlackScreen background;
    private TextImageItem titleItem;
    private StationItem stationItem;
    private MapView mapView;

    public DeparturesScreen(StationItem stationItem, GeoPoint stopPoint, TripList trips) {
        this.journeyFromHereCommand = new Command(texts.getString("S40_NEARBYSTATIONS_JOURNEY_FROM_HERE"), Command.SCREEN, 1);
        // Blank label; commandAction tells the two commands apart by reference, not by text.
        this.backCommand = new Command("", Command.BACK, 1);
        this.stationItem = stationItem;
        // buildStationItems accepts null trips, but addDeparturePanels below dereferences
        // departures, so trips must not be null.
        this.stationItem.attachItems(this.buildStationItems(trips));
        // Clears any busy state the station item carries in; commandAction sets it again before
        // leaving, and showNotify clears it on return.
        this.stationItem.setBusy(false);
        this.stopData = stopPoint;
        this.departures = trips;
        VirtualKeyboard.hideOpenKeypadCommand(true);
        this.addCommand(this.journeyFromHereCommand);
        this.addCommand(this.backCommand);
        this.setCommandListener(this);
        this.background = new BlackScreen(this.getWidth(), this.getHeight());
        this.setBackground(this.background);
        this.titleItem = new TextImageItem(texts.getString("S40_DEPARTURES_TITLE"));
        this.addItem(this.titleItem);
        this.addItem(this.stationItem);
        this.mapView = new MapView(this);
        // Hidden until MapLoadThread has loaded the map, made it visible and repainted the screen.
        this.mapView.setVisible(false);
        if(this.stopData != null) {
            this.mapView.setLatitude(this.stopData.getLatitude());
            this.mapView.setLongitude(this.stopData.getLongitude());
            this.mapView.markRoute(true);
            (new MapLoadThread(this)).start();
        }

        // The map timer starts even without a stop point; hideNotify stops it when the screen is
        // hidden.
        this.mapView.startTimer();
        this.addItem(this.mapView);
        // Panels are added after the map, so the list order is title, station item, map, then
        // trips.
        this.addDeparturePanels();
        this.setEventListener(this);

    }

    /**
     * Returns one LineInfo per distinct service name, in first-seen order, skipping trips or
     * services that are null; a null list gives an empty vector. For services named A, B, A it
     * returns two items.
     */
    private Vector buildStationItems(TripList trips) {
        Hashtable seenNames = new Hashtable();
        Vector items = new Vector();
        if(trips == null) {
            return items;
        }

        int count = trips.getTripCount();

        for(int index = 0; index < count; ++index) {
            if(trips.getTrip(index) != null && trips.getTrip(index).getService() != null) {
                String name = trips.getTrip(index).getService().getName();
                // The hashtable serves only as a set of names already seen, with each name as its
                // own value.
                if(!seenNames.containsKey(name)) {
                    seenNames.put(name, name);
                    LineInfo lineInfo = new LineInfo();
                    int color = TransitService.brightenStrong(parseColor(trips.getTrip(index).getService()));
                    items.addElement(lineInfo);
                }
            }
        }

        return items;
    }

    private void addDeparturePanels() {
        int count = this.departures.getTripCount();
        // A count of zero, or below, shows a single no-data label instead of any panels.
        if(count <= 0) {
            this.addItem(new WrappedLabel(texts.getString("S40_DEPARTURES_NO_DATA")));
        } else {
            for(int index = 0; index < count; ++index) {
                Segment segment = this.departures.getTrip(index);
                TripDetailsPanel panel;
                (panel = new TripDetailsPanel()).setRouteName(segment.getService().getName());
                panel.setDestination(segment.getService().getDirection());
                panel.setPlatform(segment.getPlatform());
                panel.setDepartureTime(segment.getDate());
                panel.setSelected(false);
                // parseColor gives -1 when the service has no color attribute, and that value is
                // passed to brightenStrong unchanged.
                panel.setBodyColor(TransitService.brightenStrong(parseColor(segment.getService())));
                this.addItem(panel);
            }

        }
    }

    public final void commandAction(Command command, Displayable displayable) {
        if(command == this.backCommand) {
            // Marked busy before leaving; showNotify clears it when this screen is shown again.
            this.stationItem.setBusy(true);
            TransitApp.getScreenManager().goBack();
        } else if(command == this.journeyFromHereCommand) {
            this.stationItem.setBusy(true);
            Transfer origin;
            (origin = new Transfer()).setStartName(this.stationItem.getNameText());
            origin.setIconCode(this.stationItem.getIconCode());
            origin.setEndName(this.stationItem.getNote());
            origin.setLatitude(this.stopData.getLatitude());
            origin.setLongitude(this.stopData.getLongitude());
            RouteRequest request;
            (request = new RouteRequest()).setDestination(null);
            request.setOrigin(origin);
            SearchScreen searchScreen = new SearchScreen(request, 3);
            TransitApp.getScreenManager().show(searchScreen);
        }

    }

    public final void showNotify() {
        super.showNotify();
        this.stationItem.setBusy(false);
    }

    public final void hideNotify() {
        if(this.mapView != null && this.mapView.isTimerRunning()) {
            this.mapView.stopTimer();
        }

    }

    public final void onEvent(Widget widget, int event) {
        // Only taps on the map react; events from other widgets are ignored.
        if(widget == this.mapView) {
            TransitApp.getScreenManager().show(new NearbyMapScreen(this.mapView.getLatitude(), this.mapView.getLongitude()));
        }
    }

    // Reads the hex "color" attribute of a service, with or without a leading '#'; -1 if absent.
    private static int parseColor(Service service) {
        int count = service.getAttributeCount();

        // The first attribute named color wins. For "#1A2B3C" the '#' is stripped and 0x1A2B3C,
        // which is 1715004, is returned.
        for(int index = 0; index < count; ++index) {
            if(service.getAttribute(index).getName().equals("color")) {
                String value;
                if((value = service.getAttribute(index).getValue()).charAt(0) == '#') {
                    value = value.substring(1);
                }

                // Integer.parseInt with radix 16 throws NumberFormatException for a value that is
                // not valid hex.
                return Integer.parseInt(value, 16);
            }
        }

        return -1;
    }

    /**
     * Static accessor so MapLoadThread can reach the private map panel.
     */
    static MapView getMapView(DeparturesScreen screen) {
        return screen.mapView;
    }
}
