package com.nokia.transit.model;

import java.util.Vector;

public final class Timetable {
    /**
     * Holds Visit objects despite the field name, in insertion order.
     */
    private Vector segments = new Vector();

    public Timetable() {
    }

    public final void addVisit(Visit visit) {
        this.segments.addElement(visit);
    }

    /**
     * Returns null past the end; a negative index throws.
     */
    public final Visit getVisit(int index) {
        return index >= this.segments.size() ? null : (Visit)this.segments.elementAt(index);
    }

    public final int getVisitCount() {
        return this.segments.size();
    }
}
