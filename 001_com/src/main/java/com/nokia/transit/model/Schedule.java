package com.nokia.transit.model;

import java.util.Date;

/**
 * Dates are stored by reference; days and period are kept as raw strings, and start is not checked
 * against end.
 */
public final class Schedule {
    private Date startDate;
    private Date endDate;
    private String days;
    private String period;

    public final Date getStartDate() {
        return this.startDate;
    }

    public final void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public final Date getEndDate() {
        return this.endDate;
    }

    public final void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public final String getDays() {
        return this.days;
    }

    public final void setDays(String days) {
        this.days = days;
    }

    public final String getPeriod() {
        return this.period;
    }

    public final void setPeriod(String period) {
        this.period = period;
    }
}
