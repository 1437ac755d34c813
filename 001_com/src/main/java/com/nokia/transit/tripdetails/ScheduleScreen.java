/*
 * Edits the mode and time of a route request through a two-option choice (leave at or arrive at)
 * and a date-time field, then writes them back to the request. The constructor maps the request's
 * mode onto the choice and picks the starting time, which also serves as the baseline for change
 * detection and analytics. Quick commands set the time relative to now, apply it and leave at
 * once; Save applies only when something changed; Back asks through a confirmation alert when
 * there are unsaved changes. Each place that applies values also reports them to analytics.
 */
package com.nokia.transit.tripdetails;

import java.util.Calendar;
import java.util.Date;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.DateField;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

import com.nokia.transit.core.TransitApp;
import com.nokia.transit.resources.StringResources;
import com.nokia.transit.license.Analytics;
import com.nokia.transit.license.DateTimeFormat;
import com.nokia.transit.model2.RouteRequest;

/**
 * Screen to edit the schedule options of a route request.
 */
public final class ScheduleScreen extends Form implements CommandListener {

    private final StringResources localizer = TransitApp.getStrings();
    private final Command backCommand = new Command("", Command.BACK, 0);

    private final Command leaveNowCommand = new Command(localizer.getString("S40_SETTINGS_LEAVE_NOW"), Command.SCREEN, 1);
    private final Command in15MinutesCommand = new Command(localizer.getString("S40_SETTINGS_IN_15_MINUTES"), Command.SCREEN, 2);
    private final Command in30MinutesCommand = new Command(localizer.getString("S40_SETTINGS_IN_30_MINUTES"), Command.SCREEN, 3);

    private final Command saveCommand = new Command(localizer.getString("S40_SAVE"), Command.SCREEN, 0);
    private final Command yesCommand = new Command(localizer.getString("S40_YES".toUpperCase()), Command.OK, 0);
    private final Command noCommand = new Command(localizer.getString("S40_NO".toUpperCase()), Command.CANCEL, 1);

    /**
     * Edited in place, so the object passed to the constructor receives the applied changes.
     */
    private RouteRequest routeRequest;
    /**
     * Starting time, compared against the field to detect changes and to report them.
     */
    private Date departureTime;
    /**
     * Mode as it was when the screen opened; it is not updated when changes are applied.
     */
    private int tripPlannerMode;

    private ChoiceGroup modeChoice;
    private DateField timeField;
    private Alert saveAlert;

    /**
     * Create a ScheduleScreen to edit TripPlanner options.
     * 
     * @param request The current RouteRequest to edit.
     */
    public ScheduleScreen(RouteRequest request) {
        super("");
        if (request == null) {
            throw new NullPointerException("route request is null in Schedule");
        }

        routeRequest = request;

        setTitle(localizer.getString("S40_SETTINGS_TITLE"));

        String[] scheduleModes = new String[]{localizer.getString("S40_SETTINGS_LEAVE_AT"),
                                              localizer.getString("S40_SETTINGS_ARRIVE_AT")};
        modeChoice = new ChoiceGroup("", ChoiceGroup.EXCLUSIVE, scheduleModes, null);
        tripPlannerMode = routeRequest.getMode();
        append(modeChoice);
        // Modes 0 and 1 both select Leave at and mode 2 selects Arrive at; any other mode aborts
        // construction.
        switch (tripPlannerMode) {
            case 0:
            case 1:
                modeChoice.setSelectedIndex(0, true);
                break;
            case 2:
                modeChoice.setSelectedIndex(1, true);
                break;
            default:
                throw new IllegalArgumentException("Invalid tripPlannerMode in Schedule");
        }

        // Mode 0 starts from the current time and ignores any stored time; modes 1 and 2 require a
        // stored time.
        if (routeRequest.getMode() == 0) {
            departureTime = Calendar.getInstance().getTime();
        } else if (routeRequest.getTime() != null) {
            departureTime = routeRequest.getTime();
        } else {
            throw new IllegalArgumentException("Route request time is null");
        }

        timeField = new DateField(localizer.getString("S40_SETTINGS_TIME"), DateField.DATE_TIME);
        timeField.setDate(departureTime);
        append(timeField);

        // One alert is built up front and reused each time Back is pressed with unsaved changes.
        saveAlert = new Alert(" ", localizer.getString("S40_SETTINGS_SAVE_CHANGES"), null, AlertType.CONFIRMATION);
        saveAlert.addCommand(yesCommand);
        saveAlert.addCommand(noCommand);
        saveAlert.setCommandListener(this);

        addCommand(leaveNowCommand);
        addCommand(in15MinutesCommand);
        addCommand(in30MinutesCommand);

        addCommand(saveCommand);
        addCommand(backCommand);
        setCommandListener(this);

        Analytics.viewSettings();
    }

    /**
     * Called when action should be handled
     *
     * @param command     The command to handle.
     * @param displayable The Displayable on which this event has occurred.
     */
    public final void commandAction(Command command, Displayable displayable) {
        // Commands come both from this form and from saveAlert, which shares this listener, so the
        // source displayable picks the branch.
        if (displayable == this) {
            Date now = Calendar.getInstance().getTime();
            if (command == leaveNowCommand) {
                timeField.setDate(now);
                applyToRequest();
                reportChoice("now");
                TransitApp.getScreenManager().goBack();
            } else if (command == in15MinutesCommand) {
                // 15 minutes is 15 * 60 * 1000 = 900000 ms added to the current time.
                Date in15Minutes = new Date(now.getTime() + 15 * 60 * 1000);
                timeField.setDate(in15Minutes);
                applyToRequest();
                reportChoice("15min");
                TransitApp.getScreenManager().goBack();
            } else if (command == in30MinutesCommand) {
                Date in30Minutes = new Date(now.getTime() + 30 * 60 * 1000);
                timeField.setDate(in30Minutes);
                applyToRequest();
                reportChoice("30min");
                TransitApp.getScreenManager().goBack();
            } else if (command == saveCommand) {
                // Without changes Save just leaves, so the request and its mode stay untouched.
                if (hasChanges()) {
                    applyToRequest();
                    reportChoice("none");
                }
                TransitApp.getScreenManager().goBack();
            } else if (command == backCommand) {
                if (hasChanges()) {
                    TransitApp.getScreenManager().showAlert(saveAlert, this);
                } else {
                    TransitApp.getScreenManager().goBack();
                }
            }
        }

        if (displayable == saveAlert) {
            if (command == yesCommand) {
                applyToRequest();
                reportChoice("none");
            }
            // Whether the answer is Yes or No, the next screen is the trip planner rather than the
            // previous one.
            TransitApp.getScreenManager().popTo(TripPlannerForm.class);
        }
    }

    /**
     * Applies entered values to the RouteRequest
     */
    private void applyToRequest() {
        // Always writes mode 1 or 2, so a request opened in mode 0 becomes mode 1 once applied,
        // and the time is taken from the field even if it was left unchanged.
        int type = toScheduleType(modeChoice.getSelectedIndex());
        routeRequest.setMode(type);
        routeRequest.setTime(timeField.getDate());
    }

    /**
     * Reports the schedule options that were set and which open option was used.
     *
     * @param chosen The open option used.
     */
    private void reportChoice(String chosen) {
        // The two flags tell whether the date changed and whether the time changed to the minute,
        // relative to the starting time; the type is the selected schedule type.
        Analytics.timeOptionsUsed(toScheduleType(modeChoice.getSelectedIndex()),
              !DateTimeFormat.isSameAtPrecision(timeField.getDate(), departureTime, Calendar.DATE),
              !DateTimeFormat.isSameAtPrecision(timeField.getDate(), departureTime, Calendar.MINUTE),
              chosen);
    }

    /**
     * Checks to see if anything has been changed by the user.
     */
    private boolean hasChanges() {
        // Compared to the minute, so a difference in seconds alone is not a change.
        boolean timeChanged = !DateTimeFormat.isSameAtPrecision(timeField.getDate(), departureTime, Calendar.MINUTE);
        int type = toScheduleType(modeChoice.getSelectedIndex());
        // Mode 0 is shown as Leave at, which maps to 1, so it is counted as 1; opening in mode 0
        // and keeping Leave at gives 1 == 1, no change.
        int tripType = tripPlannerMode != 0 ? tripPlannerMode : 1;
        boolean modeChanged = tripType != type;

        return timeChanged || modeChanged;
    }

    /**
     * Maps the choice index to a request mode: 0 (Leave at) gives 1, 1 (Arrive at) gives 2; other
     * indices throw.
     */
    private static int toScheduleType(int index) {
        switch (index) {
            case 0:
                return 1;
            case 1:
                return 2;
        }
        throw new IllegalArgumentException("invalid schedule type");
    }
}
