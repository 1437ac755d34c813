/*
 * Describes a location through address strings, a code, coordinates, a distance, a duration, a
 * radius and three accessibility flags. Most fields have a getter and a setter that store values
 * without checks; radius can only be written. toTransfer builds a Transfer from a subset of these
 * fields, and any exception while doing so is logged on a separate thread and turns into a null
 * result.
 */
package com.nokia.transit.model;

import com.nokia.transit.logging.AsyncLogger;
import java.util.Vector;

public final class Place {
    /**
     * Becomes the transfer's id in toTransfer.
     */
    private String code;
    private String city;
    private String countryCode;
    private String name;
    private String district;
    private String country;
    private String number;
    private String street;
    private String state;
    private String postal;
    /**
     * Reads 0 until set and is copied into the transfer's distance as a double.
     */
    private int distance;
    /**
     * Stored and returned as given; toTransfer does not copy it into the transfer.
     */
    private long duration;
    /**
     * These three flags read false until set and are not carried into a Transfer.
     */
    private boolean blindGuide;
    private boolean elevator;
    private boolean escalator;
    /**
     * Coordinates default to 0.0, so a place whose position was never set maps to a transfer at 0,
     * 0.
     */
    private double latitude;
    private double longitude;
    /**
     * Reads 0.0 until setRadius is called, which gives the transfer a relevance of 0 and places it
     * first when TransferList sorts by ascending relevance.
     */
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

    public final String getCity() {
        return this.city;
    }

    public final void setCity(String city) {
        this.city = city;
    }

    public final String getName() {
        return this.name;
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final String getDistrict() {
        return this.district;
    }

    public final void setDistrict(String district) {
        this.district = district;
    }

    public final String getCountry() {
        return this.country;
    }

    public final void setCountry(String country) {
        this.country = country;
    }

    public final String getNumber() {
        return this.number;
    }

    public final void setNumber(String number) {
        this.number = number;
    }

    public final String getStreet() {
        return this.street;
    }

    public final void setStreet(String street) {
        this.street = street;
    }

    public final String getState() {
        return this.state;
    }

    public final void setState(String state) {
        this.state = state;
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

    public final String getPostal() {
        return this.postal;
    }

    public final void setPostal(String postal) {
        this.postal = postal;
    }

    public final long getDuration() {
        return this.duration;
    }

    public final void setDuration(long duration) {
        this.duration = duration;
    }

    public final String getCountryCode() {
        return this.countryCode;
    }

    public final void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public final boolean hasBlindGuide() {
        return this.blindGuide;
    }

    public final void setBlindGuide(boolean blindGuide) {
        this.blindGuide = blindGuide;
    }

    public final boolean hasElevator() {
        return this.elevator;
    }

    public final void setElevator(boolean elevator) {
        this.elevator = elevator;
    }

    public final boolean hasEscalator() {
        return this.escalator;
    }

    public final void setEscalator(boolean escalator) {
        this.escalator = escalator;
    }

    public final int getDistance() {
        return this.distance;
    }

    public final void setDistance(int distance) {
        this.distance = distance;
    }


    /**
     * There is no getter; radius is read only through toTransfer, where it becomes the transfer's
     * relevance.
     */
    public final void setRadius(double radius) {
        this.radius = radius;
    }

    /**
     * Maps code to id, name to start name, street to end name, distance to distance, and radius
     * to the transfer's relevance. So TransferList sorts places by radius and treats two with the
     * same name and street as duplicates, since the favourite name is never set.
     */
    public final Transfer toTransfer() {
        try {
            Transfer transfer = new Transfer();
            transfer.setId(this.code);
            transfer.setStartName(this.name);
            // A null street becomes an empty string, which Transfer.equals treats the same as
            // null; a null name is passed through unchanged.
            transfer.setEndName(this.street != null ? this.street : "");
            transfer.setLatitude(this.latitude);
            transfer.setLongitude(this.longitude);
            // The int widens to double with no loss, so a distance of 250 becomes 250.0.
            transfer.setDistance(this.distance);
            transfer.setRelevance(this.radius);
            // Every place becomes a transfer of this one type, whatever its other fields hold.
            transfer.setType("station");
            // This has no '/', so setIconCode stores it unchanged.
            transfer.setIconCode("12");
            return transfer;
        } catch (Exception exception) {
            // The warning is written on its own thread, so the null result may reach the caller
            // before the log entry is written.
            AsyncLogger.logWarn(exception.getMessage(), exception);
            // Callers must check for null before using the result.
            return null;
        }
    }
}
