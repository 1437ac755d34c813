/*
 * Keeps com.nokia.transit.model.Transfer objects in a Vector in the order added.
 */
package com.nokia.transit.model2;

import java.util.Vector;

public final class StopList {
	private Vector stops = new Vector();

	public final void addStop(com.nokia.transit.model.Transfer aStop) {
		this.stops.addElement (aStop);
	}

	public final com.nokia.transit.model.Transfer getStop(int i) {
		// An index at or past getStopCount gives null rather than an exception.
		return i >= this.stops.size() ? null : (com.nokia.transit.model.Transfer)this.stops.elementAt(i);
	}

	public final int getStopCount() {
		return this.stops.size ();
	}
}
