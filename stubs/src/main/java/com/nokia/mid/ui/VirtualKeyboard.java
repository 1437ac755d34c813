/*
 * Stand-in for the phone's Nokia UI API (com.nokia.mid.ui.VirtualKeyboard), which no registry
 * serves. The emulator types with the desktop's keyboard, so no on-screen keypad is ever shown:
 * the calls are taken and the listener is kept.
 */
package com.nokia.mid.ui;

public class VirtualKeyboard {

	private static KeyboardVisibilityListener listener;

	private static boolean openKeypadCommandHidden;

	public static void hideOpenKeypadCommand(boolean hide) {
		openKeypadCommandHidden = hide;
	}

	public static void setVisibilityListener(KeyboardVisibilityListener listener) {
		VirtualKeyboard.listener = listener;
	}
}
