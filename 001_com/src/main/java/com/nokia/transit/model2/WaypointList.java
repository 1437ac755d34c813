package com.nokia.transit.model2;

import java.util.Vector;

/**
 * Keeps the cities of a coverage answer, as com.nokia.transit.model.Route items, in insertion order.
 */
public final class WaypointList {
	private Vector cities = new Vector();

	public final void addCity(com.nokia.transit.model.Route aCity) {
		this.cities.addElement (aCity);
	}

	/**
	 * An index past the end throws here instead of returning null.
	 */
	public final com.nokia.transit.model.Route getCity(int i) {
		return (com.nokia.transit.model.Route)this.cities.elementAt(i);
	}

	public final int getCityCount() {
		return this.cities.size ();
	}

	/**
	 * Returns the internal Vector itself, so changes to it show up in this list.
	 */
	public final Vector getCities() {
		return this.cities;
	}
}
