/*
 * Describes one stage that an Itinerary holds: a Segment, a Timetable, a TimeRange and a Journey,
 * an index and an uncertainty, and an ordered list of point items. The item list is created in the
 * constructor and only grows. Every other field is set by plain assignment without checks.
 */
package com.nokia.transit.model;

import java.util.Vector;

public final class Stage {
    private int uncertainty;
    private int index;
    private Segment segment;
    private Timetable timetable;
    private TimeRange timeRange;
    private Journey journey;
    private Vector items;

    public Stage() {
        this.items = new Vector();
        // An index that was never set reads -1, while uncertainty reads 0.
        this.index = -1;
    }

    public final Segment getSegment() {
        return this.segment;
    }

    public final void setSegment(Segment segment) {
        this.segment = segment;
    }

    public final Timetable getTimetable() {
        return this.timetable;
    }

    public final void setTimetable(Timetable timetable) {
        this.timetable = timetable;
    }

    public final TimeRange getTimeRange() {
        return this.timeRange;
    }

    public final void setTimeRange(TimeRange timeRange) {
        this.timeRange = timeRange;
    }

    public final Journey getJourney() {
        return this.journey;
    }

    public final void setJourney(Journey journey) {
        this.journey = journey;
    }

    public final int getUncertainty() {
        return this.uncertainty;
    }

    public final void setUncertainty(int uncertainty) {
        this.uncertainty = uncertainty;
    }

    public final int getIndex() {
        return this.index;
    }

    /**
     * Any int is stored, including -1, so a caller cannot tell an explicit -1 from an index that
     * was never set.
     */
    public final void setIndex(int index) {
        this.index = index;
    }

    /**
     * Items are the GeoPoint type from the maps service package, not the GeoPoint in this model
     * package, so the two kinds cannot be mixed in this list.
     */
    public final void addItem(com.nokia.maps.service.GeoPoint item) {
        this.items.addElement(item);
    }

    public final com.nokia.maps.service.GeoPoint getItem(int index) {
        // An index at or past getItemCount gives null, but a negative index throws from elementAt.
        return index >= this.items.size() ? null : (com.nokia.maps.service.GeoPoint)this.items.elementAt(index);
    }

    public final int getItemCount() {
        return this.items.size();
    }
}
