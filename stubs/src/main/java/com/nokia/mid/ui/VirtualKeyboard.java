/*
 * Stand-in for the phone's Nokia UI API (com.nokia.mid.ui.VirtualKeyboard), which no registry
 * serves. The emulator types with the desktop's keyboard, so no on-screen keypad is ever shown:
 * the calls are taken and the listener is kept, never told.
 */
package com.nokia.mid.ui;

public class VirtualKeyboard {

	private static KeyboardVisibilityListener listener;

	/** There is no "open keypad" command in the emulator to hide or show. */
	public static void hideOpenKeypadCommand(boolean hide) {
	}

	public static void setVisibilityListener(KeyboardVisibilityListener listener) {
		VirtualKeyboard.listener = listener;
	}
}
