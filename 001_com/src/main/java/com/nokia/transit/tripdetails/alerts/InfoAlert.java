/*
 * Modal untitled alert showing a message, with a shared OK command and an unlabeled BACK command.
 * It never times out, so it stays up until a command is chosen, and the caller's listener decides
 * what each command does.
 */
package com.nokia.transit.tripdetails.alerts;

import com.nokia.transit.core.TransitApp;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;

public final class InfoAlert extends Alert {
	public static final Command okCommand = new Command(TransitApp.getStrings().getString("S40_OK"), Command.OK, 0);
	public static final Command closeCommand = new Command("", Command.BACK, 0);

	public InfoAlert(String text, CommandListener commandListener) {
		super("");
		this.setTimeout(Alert.FOREVER);
		this.setString(text);
		this.addCommand(okCommand);
		this.addCommand(closeCommand);
		this.setCommandListener(commandListener);
	}
}
