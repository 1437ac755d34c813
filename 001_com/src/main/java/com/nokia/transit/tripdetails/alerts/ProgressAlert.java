/*
 * Modal progress alert whose title is the given text and whose indicator is a continuously running
 * indefinite gauge. It listens to its own commands, and choosing OK shows the screen passed at
 * construction through the app's screen manager.
 */
package com.nokia.transit.tripdetails.alerts;

import com.nokia.transit.core.TransitApp;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Gauge;

public final class ProgressAlert extends Alert implements CommandListener {
    private final Command okCommand;
    private final Displayable returnScreen;

    public ProgressAlert(Displayable returnScreen, String progressString) {
        super(progressString);
        // Created per instance with ITEM type, unlike the shared static OK commands of the other
        // alerts.
        this.okCommand = new Command(TransitApp.getStrings().getString("S40_OK"), Command.ITEM, 0);
        this.returnScreen = returnScreen;
        Gauge gauge = new Gauge(null, false, Gauge.INDEFINITE, Gauge.CONTINUOUS_RUNNING);
        this.setTimeout(Alert.FOREVER);
        this.setIndicator(gauge);
        this.addCommand(this.okCommand);
        this.setCommandListener(this);
    }

    public final void commandAction(Command command, Displayable displayable) {
        if(command == this.okCommand) {
            TransitApp.getScreenManager().show(this.returnScreen);
        }

    }

    /**
     * Re-adds the same command; under LCDUI, adding a command that is already on the screen has no
     * effect.
     */
    public final void addOkCommand() {
        this.addCommand(this.okCommand);
    }
}
