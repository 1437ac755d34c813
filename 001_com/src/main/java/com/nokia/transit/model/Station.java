/*
 * Holds the descriptive and contact details of a station: names, address parts, phone, e-mail,
 * website and coordinates. Every field is written through an unchecked setter and read back as
 * stored; strings start as null and coordinates as 0.0.
 */
package com.nokia.transit.model;

public final class Station {
    private String name;
    /**
     * Kept alongside name with no rule linking the two, so either may be null on its own.
     */
    private String shortName;
    private String city;
    private String street;
    private String postcode;
    private String country;
    /**
     * Phone, e-mail and website are free strings with no format check.
     */
    private String phone;
    private String email;
    private String website;
    /**
     * Stored as doubles with no range check, so a value outside ±90 or ±180 is kept as given; an
     * unset station reads 0.0, 0.0, which cannot be told apart from a real point there.
     */
    private double latitude;
    private double longitude;

    public final String getName() {
        return this.name;
    }

    public final void setName(String name) {
        this.name = name;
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

    public final String getWebsite() {
        return this.website;
    }

    public final void setWebsite(String website) {
        this.website = website;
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
}
