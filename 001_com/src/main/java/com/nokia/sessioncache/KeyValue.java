/*
 * Pairs a string key with an object value. Both references are set once in the constructor and
 * have no setters, so the pair never changes which objects it refers to.
 */
package com.nokia.sessioncache;

class KeyValue {
    private String key;
    private Object value;

//-------------------------------------------------------------------------------

    KeyValue(String key, Object value) {
        this.key = key;
        this.value = value;
    }

//-------------------------------------------------------------------------------


    final String getKey() {
        return key;
    }

//-------------------------------------------------------------------------------


    final Object getValue() {
        return value;
    }

}
