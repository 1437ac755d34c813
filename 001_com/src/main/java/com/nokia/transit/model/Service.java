/*
 * Holds a name, a numeric mode, a direction string and a list of NameValue attributes that is
 * created in the constructor and only grows.
 */
package com.nokia.transit.model;

import java.util.Vector;

/**
 * mode reads 0 until set; attributes keep insertion order and may repeat.
 */
public final class Service {
    private String name;
    private int mode;
    private String direction;
    private Vector attributes;

    public Service() {
        this.attributes = new Vector();
    }

    public final String getName() {
        return this.name;
    }

    public final void setName(String name) {
        this.name = name;
    }

    /**
     * Any int is accepted; nothing here maps mode values to meanings.
     */
    public final void setMode(int mode) {
        this.mode = mode;
    }

    public final int getMode() {
        return this.mode;
    }

    public final void setDirection(String direction) {
        this.direction = direction;
    }

    public final String getDirection() {
        return this.direction;
    }

    public final void addAttribute(NameValue attribute) {
        this.attributes.addElement(attribute);
    }

    public final NameValue getAttribute(int index) {
        // An index at or past the count gives null, while a negative index throws from elementAt.
        return index >= this.attributes.size() ? null : (NameValue)this.attributes.elementAt(index);
    }

    public final int getAttributeCount() {
        return this.attributes.size();
    }
}
