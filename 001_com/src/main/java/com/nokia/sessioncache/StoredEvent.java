/*
 * Rebuilds a BaseEvent with a given timestamp and time zone, applied through the parent's setters
 * after the parent constructor runs. It also carries an int slot fixed at construction.
 */
package com.nokia.sessioncache;

import java.util.Hashtable;

final class StoredEvent extends BaseEvent {
    private int slot;
//-------------------------------------------------------------------------------

    StoredEvent(int type, String key, String value, int slot, long timestamp, int timeZone, Hashtable params) {
        super(type, key, value, params);
        setTimestamp(timestamp);
        setTimeZone(timeZone);
        this.slot = slot;
    }
//-------------------------------------------------------------------------------


    final int getSlot() {
        return slot;
    }

}
