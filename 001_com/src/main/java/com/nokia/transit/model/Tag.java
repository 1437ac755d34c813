/*
 * Wraps a single string value that stays null until setValue is called.
 */
package com.nokia.transit.model;

public final class Tag {
    private String value;

    public final String getValue() {
        return this.value;
    }

    public final void setValue(String value) {
        this.value = value;
    }
}
