/*
 * Carries a latitude, longitude and name with unchecked getters and setters; the coordinates
 * default to 0.0 and the name to null.
 */
package com.nokia.transit.model2;

public final class Location {
	private double latitude;
	private double longitude;
	private String name;

	public final double getLatitude() {
		return this.latitude;
	}

	public final void setLatitude(double aLat) {
		this.latitude = aLat;
	}

	public final double getLongitude() {
		return this.longitude;
	}

	public final void setLongitude(double aLng) {
		this.longitude = aLng;
	}

	public final String getName() {
		return this.name;
	}

	public final void setName(String aName) {
		this.name = aName;
	}
}
