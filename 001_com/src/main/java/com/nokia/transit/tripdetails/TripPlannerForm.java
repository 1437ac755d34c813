package com.nokia.transit.tripdetails;

import com.nokia.maps.service.GeoPoint;
import com.nokia.transit.core.TransitApp;
import com.nokia.transit.exception.NoConnectionException;
import com.nokia.transit.exception.NotFoundException;
import com.nokia.transit.exception.ParseException;
import com.nokia.transit.exception.TimeoutException;
import com.nokia.transit.license.Analytics;
import com.nokia.transit.license.DateFormatter;
import com.nokia.transit.license.ImageCache;
import com.nokia.transit.logging.AsyncLogger;
import com.nokia.transit.model.Place;
import com.nokia.transit.model.Transfer;
import com.nokia.transit.model2.RouteRequest;
import com.nokia.transit.model2.StepList;
import com.nokia.transit.model2.Stop;
import com.nokia.transit.model2.TripList;
import com.nokia.transit.moreinfo.AboutScreen;
import com.nokia.transit.resources.StringResources;
import com.nokia.transit.ui.widget.BlackScreen;
import com.nokia.transit.ui.widget.GreenButton;
import com.nokia.transit.ui.widget.HeaderText;
import com.nokia.transit.ui.widget.LoadingOverlay;
import com.nokia.transit.ui.widget.SpacerView;
import com.nokia.transit.ui.widget.StationItem;
import com.nokia.transit.ui.widget.TextImageItem;
import com.nokia.transit.ui.widget.Widget;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

/**
 * The trip planner, the application's main screen. It holds the route request that the start and
 * destination searches (SearchScreen modes 0 and 1) and the time options (ScheduleScreen) fill in,
 * and Find route searches it with BackendLoadThread. Its rows also lead to My trips, to the
 * stations near a place (SearchScreen mode 5) and to About.
 * Built with a place and its stations, it lists those stations instead; tapping one opens the
 * station's departures.
 */
public final class TripPlannerForm extends ListCanvas implements ScreenEventListener, CommandListener {

    /**
     * The Find route search that was started last; the thread clears it when it ends without an
     * error.
     */
    private static Thread lookupThread;

    private final StringResources strings = TransitApp.getStrings();
    private final Command backCommand = new Command("", Command.BACK, 0);
    private RouteRequest tripRequest;
    private HeaderText originItem;
    private HeaderText destinationItem;
    private HeaderText timeItem;
    private HeaderText myTripsItem;
    private HeaderText nearbyItem;
    private HeaderText aboutItem;
    private GreenButton findRouteButton;

    /**
     * The place whose stations are listed, or null on the planner.
     */
    private Transfer place;

    /**
     * A null request starts a new one: leave now, no start, no destination.
     */
    public TripPlannerForm(RouteRequest request) {
        this.tripRequest = request != null ? request : new RouteRequest();
        this.addCommand(this.backCommand);
        this.setCommandListener(this);
        this.setEventListener(this);
    }

    /**
     * Lists the stations near the place, in the order given.
     */
    public TripPlannerForm(Transfer place, StepList stations) {
        this.place = place;
        this.setBackground(new BlackScreen(this.getWidth(), this.getHeight()));
        this.addItem(new TextImageItem(place.getStartName()));
        if (stations != null) {
            for (int index = 0; index < stations.getStationCount(); ++index) {
                Place station = stations.getStation(index);
                Transfer stationPlace = station.toTransfer();
                StationItem item = new StationItem();
                item.setStation(station);
                item.setName(stationPlace.getStartName());
                item.setNote(stationPlace.getEndName());
                item.setIconCode(stationPlace.getIconCode());
                item.setRightText(String.valueOf(station.getDistance()));
                item.setCacheKey(new StringBuffer("station-").append(index).toString());
                this.addItem(item);
            }
        }

        this.addCommand(this.backCommand);
        this.setCommandListener(this);
        this.setEventListener(this);
    }

    /**
     * The planner is rebuilt on every show, so a start, destination or time chosen on another
     * screen appears here.
     */
    public final void showNotify() {
        super.showNotify();
        if (this.place == null) {
            this.buildPlanner();
            Analytics.viewLandingPage();
        }
    }

    private void buildPlanner() {
        this.clearItems();
        this.setBackground(new BlackScreen(this.getWidth(), this.getHeight()));
        this.addItem(new TextImageItem(TransitApp.getMIDlet().getAppProperty("MIDlet-Name")));

        Transfer origin = this.tripRequest.getOrigin();
        this.originItem = new HeaderText(origin == null ? this.strings.getString("S40_TRIPPLANNER_CHOOSE_START")
                : this.strings.getFormattedString("S40_TRIPDETAILS_FROM_ORIGIN", new String[]{String.valueOf(origin.getStartName())}), this);
        this.addItem(this.originItem);

        Transfer destination = this.tripRequest.getDestination();
        this.destinationItem = new HeaderText(destination == null ? this.strings.getString("S40_TRIPPLANNER_CHOOSE_DEST")
                : this.strings.getFormattedString("S40_TRIPDETAILS_TO_DESTINATION", new String[]{String.valueOf(destination.getStartName())}), this);
        this.addItem(this.destinationItem);

        // Mode 0 leaves now; modes 1 and 2 leave at or arrive by the time set in the time options.
        String time;
        if (this.tripRequest.getMode() == 0 || this.tripRequest.getTime() == null) {
            time = this.strings.getString("S40_SETTINGS_LEAVE_NOW");
        } else {
            time = new StringBuffer().append(this.strings.getString(this.tripRequest.getMode() == 2 ? "S40_SETTINGS_ARRIVE_AT" : "S40_SETTINGS_LEAVE_AT"))
                    .append(" ").append(DateFormatter.formatDateTime(this.tripRequest.getTime())).toString();
        }
        this.timeItem = new HeaderText(time, this);
        this.addItem(this.timeItem);

        SpacerView gap = new SpacerView();
        gap.setSpacing(12);
        this.addItem(gap);
        this.myTripsItem = new HeaderText(this.strings.getString("S40_MYTRIPS_TITLE"), this);
        this.addItem(this.myTripsItem);
        this.nearbyItem = new HeaderText(this.strings.getString("S40_NEARBYSTATIONS_EMPTYFIELD"), this);
        this.addItem(this.nearbyItem);
        this.aboutItem = new HeaderText(this.strings.getString("S40_MOREINFO_ABOUT"), this);
        this.addItem(this.aboutItem);

        // Find route is usable once both ends are chosen.
        this.findRouteButton = new GreenButton(ImageCache.getInstance().loadImage("/ico_formfield_Search.png"));
        this.findRouteButton.setVisible(origin != null && destination != null);
        this.addItem(this.findRouteButton);
        this.repaint();
    }

    public final void onEvent(Widget widget, int event) {
        if (widget == this.originItem) {
            Analytics.startingAddressSelected();
            TransitApp.getScreenManager().show(new SearchScreen(this.tripRequest, 0));
        } else if (widget == this.destinationItem) {
            Analytics.destinationAddressSelected();
            TransitApp.getScreenManager().show(new SearchScreen(this.tripRequest, 1));
        } else if (widget == this.timeItem) {
            Analytics.timeOptionsSelected();
            TransitApp.getScreenManager().show(new ScheduleScreen(this.tripRequest));
        } else if (widget == this.findRouteButton && this.findRouteButton.isVisible()) {
            Analytics.findRouteSelected();
            // The overlay is up while the search runs; BackendLoadThread shows the results only
            // if it is still up, and dismisses it.
            (ListCanvas.overlay = new LoadingOverlay(this, new Command[]{this.backCommand}, this)).startSpinner();
            lookupThread = new BackendLoadThread(this);
            lookupThread.start();
        } else if (widget == this.myTripsItem) {
            TransitApp.getScreenManager().show(new MyTripsScreen());
        } else if (widget == this.nearbyItem) {
            TransitApp.getScreenManager().show(new SearchScreen(null, 5));
        } else if (widget == this.aboutItem) {
            TransitApp.getScreenManager().show(new AboutScreen());
        } else if (widget instanceof StationItem) {
            this.openStation((StationItem) widget);
        }
    }

    /**
     * Fetches the station's departures while its row shows busy; DeparturesScreen clears the
     * row's busy state.
     */
    private void openStation(StationItem item) {
        item.setBusy(true);
        this.repaint();
        Stop stop = new Stop();
        stop.setPlace(item.getStation());
        try {
            TripList departures = TransitApp.fetchNearby(stop);
            if (departures != null) {
                GeoPoint stopPoint = new GeoPoint(item.getStation().getLatitude(), item.getStation().getLongitude(), 0.0F);
                TransitApp.getScreenManager().show(new DeparturesScreen(item, stopPoint, departures));
                return;
            }

            TransitApp.sendPushNotification(this.strings.getString("S40_BACKEND_ERROR_GENERIC"));
        } catch (NotFoundException e) {
            AsyncLogger.logWarn(e.getMessage(), e);
        } catch (TimeoutException e) {
            TransitApp.sendPushNotification(this.strings.getString("S40_BACKEND_ERROR_GENERIC"));
            AsyncLogger.logWarn(e.getMessage(), e);
        } catch (ParseException e) {
            TransitApp.sendPushNotification(this.strings.getString("S40_BACKEND_ERROR_GENERIC"));
            AsyncLogger.logWarn(e.getMessage(), e);
        } catch (NoConnectionException e) {
            TransitApp.sendPushNotification(this.strings.getString("S40_LOCATIONLIST_NETWORK_ERROR1") + " " + this.strings.getString("S40_LOCATIONLIST_NETWORK_ERROR2"));
            AsyncLogger.logWarn(e.getMessage(), e);
        }

        item.setBusy(false);
        this.repaint();
    }

    /**
     * Back leaves the application when there is no screen to go back to.
     */
    public final void commandAction(Command command, Displayable displayable) {
        if (command == this.backCommand) {
            if (TransitApp.getScreenManager().goBack() && this.place == null) {
                TransitApp.exitApp();
            }
        }
    }

    // accessors for BackendLoadThread

    static RouteRequest getTripRequestOf(TripPlannerForm screen) {
        return screen.tripRequest;
    }

    static StringResources getBundle(TripPlannerForm screen) {
        return screen.strings;
    }

    static void clearLookupThread(Thread thread) {
        lookupThread = thread;
    }
}
