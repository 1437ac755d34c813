/*
 * Modal alert like the untitled message alert but with a caller-supplied title. It never times
 * out, carries a shared OK command and an unlabeled BACK command, and hands both to the caller's
 * listener.
 */
package com.nokia.transit.tripdetails.alerts;

import com.nokia.transit.core.TransitApp;
import com.nokia.transit.resources.StringResources;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;

public final class TitledAlert extends Alert {
	private static final StringResources resources = TransitApp.getStrings();

	/**
	 * Command to acknowledge the ok or yes operation.
	 */
	public static final Command okCommand = new Command(
			resources.getString("S40_OK"), Command.OK, 0);
	/**
	 * Empty-label BACK command, shared by all instances like okCommand, so listeners can compare
	 * commands by identity.
	 */
	public static final Command closeCommand = new Command("",
			Command.BACK, 0);

	public TitledAlert(String title, String text, CommandListener commandListener) {
		super(title);
		setTimeout(Alert.FOREVER);
		setString(text);
		addCommand(okCommand);
		addCommand(closeCommand);
		setCommandListener(commandListener);
	}
}
