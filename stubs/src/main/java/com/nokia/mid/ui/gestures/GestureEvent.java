/*
 * Stand-in for the phone's Nokia UI gesture API (com.nokia.mid.ui.gestures.GestureEvent),
 * which no registry serves: only the members the app reads.
 */
package com.nokia.mid.ui.gestures;

public interface GestureEvent {

	/** One of the GestureInteractiveZone.GESTURE_* types. */
	int getType();

	/** Where the gesture started, in the container's coordinates. */
	int getStartX();

	int getStartY();

	/** For a drag: how far the pointer moved since the previous drag event. */
	int getDragDistanceX();

	int getDragDistanceY();

	/** For a flick: its speed in pixels per second. */
	int getFlickSpeed();

	/** For a flick: its direction in radians, 0 pointing right, growing clockwise (y down). */
	float getFlickDirection();
}
