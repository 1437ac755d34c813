/*
 * Bundles a Schedule, a Station, a Place, a platform string and a Date, each stored by reference
 * through a plain setter with no checks and null until set. Nothing ties these fields together, so
 * a caller must set every one it later reads.
 */
package com.nokia.transit.model;

import java.util.Date;

public final class Journey {
    private Schedule schedule;
    private Station station;
    private Place place;
    private String platform;
    private Date date;

    public final Schedule getSchedule() {
        return this.schedule;
    }

    public final void setSchedule(Schedule schedule) {
        this.schedule = schedule;
    }

    public final Station getStation() {
        return this.station;
    }

    public final void setStation(Station station) {
        this.station = station;
    }

    public final Place getPlace() {
        return this.place;
    }

    public final void setPlace(Place place) {
        this.place = place;
    }

    public final String getPlatform() {
        return this.platform;
    }

    public final void setPlatform(String platform) {
        this.platform = platform;
    }

    public final Date getDate() {
        return this.date;
    }

    public final void setDate(Date date) {
        this.date = date;
    }
}
