/*
 * Stand-in for the phone's Nokia UI API (com.nokia.mid.ui.LCDUIUtil), which no registry serves.
 * The emulator's screen has no object traits (such as the status zone of a full-screen canvas),
 * so a trait is taken and has no effect.
 */
package com.nokia.mid.ui;

public class LCDUIUtil {

	public static void setObjectTrait(Object object, String key, Object value) {
		if (object == null || key == null) {
			throw new NullPointerException();
		}
	}
}
