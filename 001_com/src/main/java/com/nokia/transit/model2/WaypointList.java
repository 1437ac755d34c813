package com.nokia.transit.model2;

import java.util.Vector;

/**
 * Keeps com.nokia.transit.model.Route items in insertion order.
 */
public final class WaypointList {
	private Vector waypoints = new Vector();

	public final void addWaypoint(com.nokia.transit.model.Route aWaypoint) {
		this.waypoints.addElement (aWaypoint);
	}

	/**
	 * An index past the end throws here instead of returning null.
	 */
	public final com.nokia.transit.model.Route getWaypoint(int i) {
		return (com.nokia.transit.model.Route)this.waypoints.elementAt(i);
	}

	public final int getWaypointCount() {
		return this.waypoints.size ();
	}

	/**
	 * Returns the internal Vector itself, so changes to it show up in this list.
	 */
	public final Vector getWaypoints() {
		return this.waypoints;
	}
}
