package com.nokia.transit.model;

import java.util.Date;

/**
 * Dates are stored by reference; platform and status are kept as raw strings, and arrival is not
 * checked against departure.
 */
public final class Schedule {
    private Date arrival;
    private Date departure;
    private String platform;
    private String status;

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

    public final String getPlatform() {
        return this.platform;
    }

    public final void setPlatform(String platform) {
        this.platform = platform;
    }

    public final String getStatus() {
        return this.status;
    }

    public final void setStatus(String status) {
        this.status = status;
    }
}
