/*
 * Stand-in for the phone's Sx API (com.nokia.mid.sx.SxUtils), which no registry serves. On the
 * phone it loads a screen script; here the scripts' only use, the notification toast, is built
 * into SxObject, so loading just notes the script's name.
 */
package com.nokia.mid.sx;

import java.util.Vector;

public class SxUtils {

	private static final Vector loaded = new Vector();

	public static void load(String name) {
		if (name == null) {
			throw new NullPointerException();
		}
		if (!loaded.contains(name)) {
			loaded.addElement(name);
		}
	}
}
