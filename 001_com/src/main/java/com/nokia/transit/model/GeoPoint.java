/*
 * Holds a latitude, a longitude and an accuracy that can be set only through the constructors,
 * since there are no setters; the no-argument constructor leaves all three at 0.
 */
package com.nokia.transit.model;

public final class GeoPoint {
    private double latitude;
    private double longitude;
    private int accuracy;

    public GeoPoint() {
    }

    /**
     * This constructor is private, so callers outside must supply an accuracy.
     */
    private GeoPoint(double latitude, double longitude) {
        this();
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public GeoPoint(double latitude, double longitude, int accuracy) {
        // Chains through the private constructor, which chains to the no-argument one, before
        // storing accuracy.
        this(latitude, longitude);
        this.accuracy = accuracy;
    }

    public final double getLatitude() {
        return this.latitude;
    }

    public final double getLongitude() {
        return this.longitude;
    }

    public final int getAccuracy() {
        return this.accuracy;
    }
}
