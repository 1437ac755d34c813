/*
 * Stand-in for the phone's Nokia UI gesture API (com.nokia.mid.ui.gestures.GestureListener),
 * which no registry serves: only the member the app calls.
 */
package com.nokia.mid.ui.gestures;

public interface GestureListener {

	/** Told of each gesture made on a zone registered for the container. */
	void gestureAction(Object container, GestureInteractiveZone zone, GestureEvent event);
}
