/*
 * Keeps Place objects in a Vector in the order added.
 */
package com.nokia.transit.model2;

import com.nokia.transit.model.Place;

import java.util.Vector;

public final class PlaceList {
	private Vector places = new Vector();

	public final void addPlace(Place aPlace) {
		this.places.addElement (aPlace);
	}

	public final Place getPlace(int i) {
		// An index at or past the count gives null instead of throwing.
		return i >= this.places.size() ? null : (Place)this.places.elementAt(i);
	}

	public final int getPlaceCount() {
		return this.places.size ();
	}
}
