/*
 * Stand-in for the phone's Nokia UI gesture API (com.nokia.mid.ui.gestures.GestureInteractiveZone),
 * which no registry serves: a zone that covers its whole container and names the gestures it
 * wants. The app uses the type values 1, 2, 4 and 16 (and 23 for all four) as plain numbers.
 */
package com.nokia.mid.ui.gestures;

public class GestureInteractiveZone {

	public static final int GESTURE_TAP = 1;

	public static final int GESTURE_LONG_PRESS = 2;

	public static final int GESTURE_DRAG = 4;

	public static final int GESTURE_FLICK = 16;

	private final int gestures;

	public GestureInteractiveZone(int gestures) {
		this.gestures = gestures;
	}

	/** True when this zone wants gestures of the given type. */
	boolean supports(int type) {
		return (gestures & type) != 0;
	}
}
