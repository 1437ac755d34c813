/*
 * Extends Parameter with an int index set once at construction.
 */
package com.nokia.sessioncache;

final class StoredParameter extends Parameter {
    private int index;
    StoredParameter(String name, Object value, String type, int index) {
        super(name, value, type);
        this.index = index;
    }
    public final int getIndex() {
        return index;
    }

}
