/*
 * Holds one name and one value string, both null until set; Service keeps a list of these as its
 * attributes.
 */
package com.nokia.transit.model;

public final class NameValue {
    private String name;
    private String value;

    public final String getName() {
        return this.name;
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final String getValue() {
        return this.value;
    }

    public final void setValue(String value) {
        this.value = value;
    }
}
