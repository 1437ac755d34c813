package com.nokia.transit.model;

import com.nokia.transit.logging.AsyncLogger;
import java.util.Vector;

public final class Place {
    private String code;
    private String shortName;
    private String region;
    private String city;
    private String street;
    private String postcode;
    private String country;
    private String phone;
    private String email;
    private String website;
    /**
     * Reads 0 until set and is copied into the transfer's altitude as a double.
     */
    private int distance;
    private long lastUpdate;
    private boolean active;
    private boolean visible;
    private boolean deleted;
    private double latitude;
    private double longitude;
    private double radius;

    public Place() {
        new Vector();
    }

    public final String getCode() {
        return this.code;
    }

    public final void setCode(String code) {
        this.code = code;
    }

    public final String getShortName() {
        return this.shortName;
    }

    public final void setShortName(String shortName) {
        this.shortName = shortName;
    }

    public final String getCity() {
        return this.city;
    }

    public final void setCity(String city) {
        this.city = city;
    }

    public final String getStreet() {
        return this.street;
    }

    public final void setStreet(String street) {
        this.street = street;
    }

    public final String getPostcode() {
        return this.postcode;
    }

    public final void setPostcode(String postcode) {
        this.postcode = postcode;
    }

    public final String getCountry() {
        return this.country;
    }

    public final void setCountry(String country) {
        this.country = country;
    }

    public final String getPhone() {
        return this.phone;
    }

    public final void setPhone(String phone) {
        this.phone = phone;
    }

    public final String getEmail() {
        return this.email;
    }

    public final void setEmail(String email) {
        this.email = email;
    }

    public final double getLatitude() {
        return this.latitude;
    }

    public final void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public final double getLongitude() {
        return this.longitude;
    }

    public final void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public final String getWebsite() {
        return this.website;
    }

    public final void setWebsite(String website) {
        this.website = website;
    }

    public final long getLastUpdate() {
        return this.lastUpdate;
    }

    public final void setLastUpdate(long lastUpdate) {
        this.lastUpdate = lastUpdate;
    }

    public final String getRegion() {
        return this.region;
    }

    public final void setRegion(String region) {
        this.region = region;
    }

    public final boolean isActive() {
        return this.active;
    }

    public final void setActive(boolean active) {
        this.active = active;
    }

    public final boolean isVisible() {
        return this.visible;
    }

    public final void setVisible(boolean visible) {
        this.visible = visible;
    }

    public final boolean isDeleted() {
        return this.deleted;
    }

    public final void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public final int getDistance() {
        return this.distance;
    }

    public final void setDistance(int distance) {
        this.distance = distance;
    }


    /**
     * There is no getter; radius is read only through toTransfer, where it becomes the transfer's
     * distance.
     */
    public final void setRadius(double radius) {
        this.radius = radius;
    }

    /**
     * Maps code to name, city to start name, phone to end name, distance to altitude, and radius
     * to the transfer's distance. So TransferList sorts places by radius and treats two with the
     * same city and phone as duplicates, since mode is never set.
     */
    public final Transfer toTransfer() {
        try {
            Transfer transfer = new Transfer();
            transfer.setName(this.code);
            transfer.setStartName(this.city);
            // An empty string replaces null so toString shows nothing instead of "null"; equals
            // treats the two alike either way.
            transfer.setEndName(this.phone != null ? this.phone : "");
            transfer.setLatitude(this.latitude);
            transfer.setLongitude(this.longitude);
            transfer.setAltitude(this.distance);
            transfer.setDistance(this.radius);
            transfer.setType("station");
            // This has no '/', so setFileName stores it unchanged.
            transfer.setFileName("12");
            return transfer;
        } catch (Exception exception) {
            AsyncLogger.logWarn(exception.getMessage(), exception);
            return null;
        }
    }
}
