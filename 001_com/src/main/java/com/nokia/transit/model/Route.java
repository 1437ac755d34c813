/*
 * Describes a named route with a code, start and end names, a position held as two strings, and an
 * ordered list of Record entries. The entry list is created in the constructor and only grows.
 */
package com.nokia.transit.model;

import java.util.Vector;

public final class Route {
    private String name;
    private String code;
    private String startName;
    private String endName;
    /**
     * Unlike the double coordinates of Place and Station, these are strings and are stored without
     * parsing.
     */
    private String latitude;
    private String longitude;
    private Vector entries;

    public Route() {
        this.entries = new Vector();
    }

    public final String getName() {
        return this.name;
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final String getCode() {
        return this.code;
    }

    public final void setCode(String code) {
        this.code = code;
    }

    public final String getStartName() {
        return this.startName;
    }

    public final void setStartName(String startName) {
        this.startName = startName;
    }

    public final String getEndName() {
        return this.endName;
    }

    public final void setEndName(String endName) {
        this.endName = endName;
    }

    public final Record getEntry(int index) {
        // Unlike the other indexed getters in this package, this one has no bounds check, so an
        // index at or past getEntryCount throws from elementAt instead of returning null.
        return (Record)this.entries.elementAt(index);
    }

    public final void addEntry(Record entry) {
        this.entries.addElement(entry);
    }

    public final int getEntryCount() {
        return this.entries.size();
    }

    public final String getLongitude() {
        return this.longitude;
    }

    public final void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public final String getLatitude() {
        return this.latitude;
    }

    public final void setLatitude(String latitude) {
        this.latitude = latitude;
    }
}
