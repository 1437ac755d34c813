/*
 * Keeps com.nokia.transit.model.Segment objects in a Vector in the order added.
 */
package com.nokia.transit.model2;

import java.util.Vector;

public final class TripList {
	private Vector trips = new Vector();

	public final void addTrip(com.nokia.transit.model.Segment aTrip) {
		this.trips.addElement (aTrip);
	}

	public final com.nokia.transit.model.Segment getTrip(int i) {
		// An index at or past getTripCount gives null rather than an exception.
		return i >= this.trips.size() ? null : (com.nokia.transit.model.Segment)this.trips.elementAt(i);
	}

	public final int getTripCount() {
		return this.trips.size ();
	}
}
