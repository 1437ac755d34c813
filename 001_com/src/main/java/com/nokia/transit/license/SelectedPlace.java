/*
 * Mutable holder pairing a name with an Itinerary; both fields start null, and the setters store
 * values without checks.
 */
package com.nokia.transit.license;

import com.nokia.transit.model.Itinerary;

public final class SelectedPlace {
	private String name;
	private Itinerary place;

	public final String getName() {
		return this.name;
	}

	public final void setName(String name) {
		this.name = name;
	}

	public final Itinerary getPlace() {
		return this.place;
	}

	public final void setPlace(Itinerary place) {
		this.place = place;
	}
}
