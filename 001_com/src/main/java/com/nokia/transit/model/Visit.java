/*
 * Pairs a Place with an arrival Date and a departure Date, stored by reference and unchecked, so
 * either time may be null or out of order; Timetable holds a list of these.
 */
package com.nokia.transit.model;

import java.util.Date;

public final class Visit {
    private Date arrival;
    private Date departure;
    private Place place;

    public final Date getArrival() {
        return this.arrival;
    }

    public final void setArrival(Date arrival) {
        this.arrival = arrival;
    }

    public final Date getDeparture() {
        return this.departure;
    }

    public final void setDeparture(Date departure) {
        this.departure = departure;
    }

    public final Place getPlace() {
        return this.place;
    }

    public final void setPlace(Place place) {
        this.place = place;
    }
}
