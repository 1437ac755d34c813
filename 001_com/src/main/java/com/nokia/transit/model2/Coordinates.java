/*
 * Holds a latitude and longitude pair with plain getters and setters; both start at 0.0 and take
 * any value unchecked.
 */
package com.nokia.transit.model2;

public final class Coordinates {

	private double latitude;
	
	private double longitude;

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

}
