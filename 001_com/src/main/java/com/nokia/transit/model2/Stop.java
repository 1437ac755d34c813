/*
 * Wraps a single Place reference, which is null until setPlace is called.
 */
package com.nokia.transit.model2;

import com.nokia.transit.model.Place;

public final class Stop {
	private Place place;

	public final Place getPlace() {
		return this.place;
	}

	public final void setPlace(Place aStop) {
		this.place = aStop;
	}
}
