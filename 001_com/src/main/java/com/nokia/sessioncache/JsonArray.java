/*
 * Keeps values in the order they were added and writes them as a bracketed list, each value
 * through JsonUtil.toJson.
 */
package com.nokia.sessioncache;

import java.util.Vector;

/**
 * A JSON array; its values are of the kinds JsonObject holds.
 */
final class JsonArray {
    private Vector values = new Vector();

//-------------------------------------------------------------------------------


    final void add(Object value) {
        values.addElement(value);
    }

    final int length() {
        return values.size();
    }

//-------------------------------------------------------------------------------


    /**
     * Written compactly, as JsonObject is.
     */
    final String toString(int indent) {
        StringBuffer sb = new StringBuffer("[");
        for (int ix = 0; ix < values.size(); ix++) {
            // A comma goes before every value but the first, so no values give "[]" and values a
            // and b give "[a,b]".
            if (ix > 0) {
                sb.append(',');
            }
            sb.append(JsonUtil.toJson(values.elementAt(ix), indent));
        }
        return sb.append(']').toString();
    }

}
