/*
 * Stand-in for the phone's Nokia UI gesture API (com.nokia.mid.ui.gestures.GestureRegistrationManager),
 * which no registry serves: it keeps the zone and listener registered for each container (a
 * Canvas), and the pointer recogniser of this package (GestureRecognizer) hands the gestures
 * made on the current canvas to them.
 */
package com.nokia.mid.ui.gestures;

import java.util.Hashtable;

public class GestureRegistrationManager {

	private static final Hashtable zones = new Hashtable();

	private static final Hashtable listeners = new Hashtable();

	public static boolean register(Object container, GestureInteractiveZone zone) {
		if (container == null || zone == null) {
			throw new IllegalArgumentException();
		}
		zones.put(container, zone);
		GestureRecognizer.install();
		return true;
	}

	public static void setListener(Object container, GestureListener listener) {
		if (container == null) {
			throw new IllegalArgumentException();
		}
		if (listener == null) {
			listeners.remove(container);
		} else {
			listeners.put(container, listener);
		}
	}

	static GestureInteractiveZone getZone(Object container) {
		return (GestureInteractiveZone) zones.get(container);
	}

	static GestureListener getListener(Object container) {
		return (GestureListener) listeners.get(container);
	}
}
