package com.nokia.transit.model;

import java.util.Vector;

/**
 * number reads 0 until set; attributes keep insertion order and may repeat.
 */
public final class Service {
    private String name;
    private int number;
    private String code;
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

    public final void setNumber(int number) {
        this.number = number;
    }

    public final int getNumber() {
        return this.number;
    }

    public final void setCode(String code) {
        this.code = code;
    }

    public final String getCode() {
        return this.code;
    }

    public final void addAttribute(NameValue attribute) {
        this.attributes.addElement(attribute);
    }

    /**
     * Returns null past the end; a negative index throws.
     */
    public final NameValue getAttribute(int index) {
        return index >= this.attributes.size() ? null : (NameValue)this.attributes.elementAt(index);
    }

    public final int getAttributeCount() {
        return this.attributes.size();
    }
}
