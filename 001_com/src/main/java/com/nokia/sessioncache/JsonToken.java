/*
 * Models the kinds of JSON value as a fixed set of instances. ARRAY, OBJECT and STRING carry their
 * opening and closing characters. OTHER has only a label, so its characters stay at the default
 * '\0'. The two static lookups scan the three delimited kinds in order and match on the opening
 * character alone.
 */
package com.nokia.sessioncache;

final class JsonToken {
    public static final JsonToken ARRAY = new JsonToken('[',
            ']', "Array");
    public static final JsonToken OBJECT = new JsonToken('{',
            '}', "Object");
    public static final JsonToken STRING = new JsonToken('"',
            '"', "String");
    public static final JsonToken OTHER = new JsonToken("Other");

    /**
     * OTHER is left out, so neither lookup can ever match '\0'.
     */
    private static final JsonToken[] DELIMITED_TYPES = new JsonToken[]{ARRAY, OBJECT, STRING};

    private char open;

    private char close;

    private String label;

//-------------------------------------------------------------------------------


    private JsonToken(String label) {
        this.label = label;
    }

//-------------------------------------------------------------------------------


    private JsonToken(char open, char close, String label) {
        this.open = open;
        this.close = close;
        this.label = label;
    }

//-------------------------------------------------------------------------------


    final char getClose() {
        return close;
    }

//-------------------------------------------------------------------------------


    final char getOpen() {
        return open;
    }

//-------------------------------------------------------------------------------


    public final String toString() {
        return label;
    }

//-------------------------------------------------------------------------------


    static boolean isDelimiter(char c) {
        // Closing characters are not delimiters here. '[' and '"' give true, while ']' gives
        // false.
        for (int ix = 0; ix < DELIMITED_TYPES.length; ix++) {

            JsonToken token = DELIMITED_TYPES[ix];
            if (token.open == c) {
                return true;
            }
        }
        return false;
    }

//-------------------------------------------------------------------------------


    static JsonToken fromOpenChar(char c) {
        // Returns the same shared instance, so callers may compare with ==. Any non-opening
        // character, including a closing one like '}', gives null.
        for (int ix = 0; ix < DELIMITED_TYPES.length; ix++) {

            JsonToken token = DELIMITED_TYPES[ix];
            if (token.open == c) {
                return DELIMITED_TYPES[ix];
            }
        }
        return null;
    }

}
