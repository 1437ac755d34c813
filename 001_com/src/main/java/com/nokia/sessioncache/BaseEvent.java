package com.nokia.sessioncache;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.TimeZone;
import java.util.Vector;

/**
 * One logged event: its type code, its name, its details (the screen it came from), the time it
 * was made and the raw offset of the local time zone in milliseconds, the key of its session, and
 * its custom parameters.
 */
class BaseEvent {
    static final String UNKNOWN_SCREEN = "unknown";
    static final String EMPTY = "";
    static final String SCREEN_LABEL = "screen";
    static final String DEFAULT_PRIORITY = "default";
    static final String DEFAULT_NAME = "default";

    private int type;
    private String name;
    private String details;
    private long timestamp;
    private int timeZone;
    private String sessionKey;
    private Vector parameters = new Vector();

//-------------------------------------------------------------------------------


    BaseEvent(int type, String name, String details, Hashtable params) {
        this.type = type;
        this.name = name;
        this.details = details;
        this.timestamp = System.currentTimeMillis();
        this.timeZone = TimeZone.getDefault().getRawOffset();
        if (params != null) {
            for (Enumeration keys = params.keys(); keys.hasMoreElements();) {
                String key = (String) keys.nextElement();
                Object value = params.get(key);
                // The store holds Integer and String values only, so any other value is kept as
                // its text.
                addParameter(new Parameter(key, value instanceof Integer ? value : value.toString()));
            }
        }
    }

//-------------------------------------------------------------------------------


    final int getType() {
        return type;
    }

    final String getName() {
        return name;
    }

    final String getDetails() {
        return details;
    }

    final long getTimestamp() {
        return timestamp;
    }

    final void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    final int getTimeZone() {
        return timeZone;
    }

    final void setTimeZone(int timeZone) {
        this.timeZone = timeZone;
    }

    final String getSessionKey() {
        return sessionKey;
    }

    final void setSessionKey(String sessionKey) {
        this.sessionKey = sessionKey;
    }

    final Vector getParameters() {
        return parameters;
    }

    final void addParameter(Parameter param) {
        parameters.addElement(param);
    }

}
