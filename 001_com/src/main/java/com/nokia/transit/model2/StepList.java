/*
 * Keeps Place objects in a Vector in the order added.
 */
package com.nokia.transit.model2;

import com.nokia.transit.model.Place;

import java.util.Vector;

public final class StepList {
	private Vector stations = new Vector();

	public final void addStation(Place aStation) {
		this.stations.addElement (aStation);
	}

	public final Place getStation(int i) {
		// Returns null for an index at or past the count instead of throwing.
		return i >= this.stations.size() ? null : (Place)this.stations.elementAt(i);
	}

	public final int getStationCount() {
		return this.stations.size ();
	}
}
