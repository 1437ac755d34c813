/*
 * Collects Visit objects for a Stage in a list that only grows.
 */
package com.nokia.transit.model;

import java.util.Vector;

public final class Timetable {
    /**
     * Holds Visit objects in insertion order.
     */
    private Vector visits = new Vector();

    public Timetable() {
    }

    public final void addVisit(Visit visit) {
        this.visits.addElement(visit);
    }

    public final Visit getVisit(int index) {
        // An index at or past getVisitCount gives null, but a negative one throws from elementAt.
        return index >= this.visits.size() ? null : (Visit)this.visits.elementAt(index);
    }

    public final int getVisitCount() {
        return this.visits.size();
    }
}
