/*
 * Holds a start and an end as longs, both 0 until set; nothing checks that end is not before
 * start.
 */
package com.nokia.transit.model;

public final class TimeRange {
    private long start;
    private long end;

    public final long getStart() {
        return this.start;
    }

    public final void setStart(long start) {
        this.start = start;
    }

    public final long getEnd() {
        return this.end;
    }

    public final void setEnd(long end) {
        this.end = end;
    }
}
