package com.nokia.sessioncache;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * A JSON object: named members in no particular order. Values are String, Long, Integer, Double,
 * Boolean, JsonObject or JsonArray; JsonUtil.toJson writes them.
 */
final class JsonObject {
    private Hashtable members = new Hashtable();

//-------------------------------------------------------------------------------


    /**
     * A null value removes the member, so it is not written.
     */
    final void put(String key, Object value) throws ParseException {
        if (key == null) {
            throw new ParseException("Null key");
        }
        if (value == null) {
            members.remove(key);
        } else {
            members.put(key, value);
        }
    }

    final Object get(String key) {
        return members.get(key);
    }

    /**
     * The text of the member, whatever its kind, or null if there is none.
     */
    final String getString(String key) {
        Object value = members.get(key);
        return value == null ? null : value.toString();
    }

    final int length() {
        return members.size();
    }

//-------------------------------------------------------------------------------


    public final String toString() {
        return toString(0);
    }

    /**
     * Written compactly; indent is handed on to the members as JsonUtil.toJson hands it here.
     */
    final String toString(int indent) {
        StringBuffer sb = new StringBuffer("{");
        for (Enumeration keys = members.keys(); keys.hasMoreElements();) {
            String key = (String) keys.nextElement();
            sb.append(JsonUtil.quote(key)).append(':').append(JsonUtil.toJson(members.get(key), indent));
            if (keys.hasMoreElements()) {
                sb.append(',');
            }
        }
        return sb.append('}').toString();
    }

}
