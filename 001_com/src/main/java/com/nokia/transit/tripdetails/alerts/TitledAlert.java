package com.nokia.transit.tripdetails.alerts;

import com.nokia.transit.core.TransitApp;
import com.nokia.transit.resources.StringResources;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;

/**
 * Like InfoAlert but titled. Its okCommand and closeCommand are separate objects, so listeners
 * must compare against TitledAlert's fields, not InfoAlert's.
 */
public final class TitledAlert extends Alert {
	/**
	 * Read at class load, so storage must be ready before this class is first used.
	 */
	private static final StringResources resources = TransitApp.getStrings();

	/**
	 * Command to acknowledge the ok or yes operation.
	 */
	public static final javax.microedition.lcdui.Command okCommand = new javax.microedition.lcdui.Command(
			resources.getString("S40_OK"), javax.microedition.lcdui.Command.OK, 0);
	public static final javax.microedition.lcdui.Command closeCommand = new javax.microedition.lcdui.Command("",
			javax.microedition.lcdui.Command.BACK, 0);

	public TitledAlert(String title, String AlertString, CommandListener commandListener) {
		super(title);
		setTimeout(Alert.FOREVER);
		setString(AlertString);
		addCommand(okCommand);
		addCommand(closeCommand);
		setCommandListener(commandListener);
	}
}
