package com.nokia.maps.service;

/**
 * <p>A class for storing latitude and longitude information in world wide geo
 * coordinate system. Altitude is stored as a float value. If altitude is
 * not given or it is unknown a default value NaN is used instead.</p> 
 */
public final class GeoPoint {
	
	private double latitude;
	private double longitude;
	private float altitude;
	
	/**
	 * An object for identifying geographical location by coordinates.
	 * 
	 * @param latitude latitude parameter for geographical location
	 * @param longitude longitude parameter for geographical location
	 * @param altitude altitude parameter for geographical location
	 */
	public GeoPoint(final double latitude, final double longitude, final float altitude){
		// Goes through the setters so out-of-range values throw IllegalArgumentException. The
		// limits themselves (-90, 90, -180, 180) are accepted.
		this.setLatitude(latitude);
		this.setLongitude(longitude);
		// Altitude is not range-checked. NaN stands for unknown.
		this.altitude = altitude;
	}
	
	/**
	 * Creates a new instance of {@link GeoPoint} with latitude, longitude and altitude
	 * attributes from the given instance.
	 * 
	 * @param point geo point from the latitude and longitude to be copied
	 */
	public GeoPoint(final GeoPoint point){
		// The copy is validated again through the setters.
		this.setLatitude(point.latitude);
		this.setLongitude(point.longitude);
		this.altitude = point.altitude;
	}

	/**
	 * Returns the latitude of this {@link GeoPoint}.
	 * @return latitude of this {@link GeoPoint}
	 */
	public final double getLatitude(){
		return latitude;
	}

	/**
	 * Sets the latitude of the this {@link GeoPoint}.
	 * @param latitude latitude of this {@link GeoPoint}
	 */
	public final void setLatitude(final double latitude) {
		// NaN passes this check, because every comparison with NaN is false.
		if (latitude < -90.0 || latitude > 90.0) {
			throw new IllegalArgumentException(latitude+" is not [-90,90]");
		}
		this.latitude = latitude;
	}

	/**
	 * Returns the longitude of this {@link GeoPoint}.
	 * @return longitude of this {@link GeoPoint}
	 */
	public final double getLongitude(){
		return longitude;
	}

	/**
	 * Sets the longitude of this {@link GeoPoint}.
	 * @param longitude longitude of this {@link GeoPoint}
	 */
	public final void setLongitude(final double longitude) {
		if (longitude < -180.0 || longitude > 180.0){
			throw new IllegalArgumentException(longitude+" is not [-180,180]");
		}
		this.longitude = longitude;
	}
	
}
