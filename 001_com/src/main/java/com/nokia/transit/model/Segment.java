/*
 * Groups a platform string, a Date, a Station, a Schedule, a Place and a Service, all null until
 * set and stored by reference without checks. It carries the same platform, date, station,
 * schedule and place fields as Journey, plus a Service; Itinerary and Stage each hold one Segment
 * alongside a Journey.
 */
package com.nokia.transit.model;

import java.util.Date;

public final class Segment {
    private String platform;
    private Date date;
    private Station station;
    private Schedule schedule;
    private Place place;
    private Service service;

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

    public final Station getStation() {
        return this.station;
    }

    public final void setStation(Station station) {
        this.station = station;
    }

    public final Schedule getSchedule() {
        return this.schedule;
    }

    public final void setSchedule(Schedule schedule) {
        this.schedule = schedule;
    }

    public final Place getPlace() {
        return this.place;
    }

    public final void setPlace(Place place) {
        this.place = place;
    }

    public final Service getService() {
        return this.service;
    }

    public final void setService(Service service) {
        this.service = service;
    }
}
