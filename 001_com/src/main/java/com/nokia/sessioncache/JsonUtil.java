/*
 * Converts between Java values and JSON text. unescapeJson decodes escape sequences in a single
 * left-to-right pass, and quote performs the reverse escaping. toJson picks a form by runtime type
 * and hands JsonObject and JsonArray values their indent, so nesting is formatted by those
 * classes.
 */
package com.nokia.sessioncache;

final class JsonUtil {


    /**
     * Row 0 holds the escapes and row 1 what they stand for, matched by index, so both rows must
     * be the same length. Escaped carriage returns are dropped rather than decoded.
     */
    private static final String[][] REPLACEMENTS = new String[][]{
            {"\\/", "\\\"", "\\\\", "\\b", "\\t", "\\f", "\\n", "\\r"},
            {"/", "\"", "\\", "\b", "\t", "\f", "\n", ""}};

//-------------------------------------------------------------------------------


    static String unescapeJson(String text) {
        // A null or empty input is returned unchanged.
        String result = text;
        if (text == null || result.length() == 0) return result;
        // Escapes are decoded in one pass from the left, so no decoded char starts another
        // escape: an escaped backslash followed by u is a backslash and a u.
        StringBuffer sb = new StringBuffer(result.length());
        final String unicodeMarker = "\\u";

        for (int ix = 0; ix < result.length(); ) {
            int rx = 0;
            while (rx < REPLACEMENTS[0].length && !result.startsWith(REPLACEMENTS[0][rx], ix)) rx++;

            if (rx < REPLACEMENTS[0].length) {
                sb.append(REPLACEMENTS[1][rx]);
                ix += REPLACEMENTS[0][rx].length();
            } else if (result.startsWith(unicodeMarker, ix)) {
                String hex = result.substring(ix + 2, ix + 6);
                sb.append((char) Integer.parseInt(hex, 16));
                ix += 6;
            } else {
                sb.append(result.charAt(ix++));
            }
        }

        return sb.toString();
    }

//-------------------------------------------------------------------------------


    static String quote(String text) {
        // Both null and empty give two quote characters.
        if (text == null || text.length() == 0) return "\"\"";

        char previous = 0;
        char c = 0;
        int len = text.length();
        StringBuffer sb = new StringBuffer(len + 4);

        sb.append('"');

        for (int ix = 0; ix < len; ix += 1) {
            // c starts at 0, so the first character's previous is never '<'.
            previous = c;
            c = text.charAt(ix);

            switch (c) {
                case '\\':
                case '"':
                    sb.append('\\');
                    sb.append(c);
                    break;

                case '/':
                    // Only the slash in "</" is escaped: "</b>" becomes "<\/b>", while "a/b" stays
                    // unchanged.
                    if (previous == '<')
                        sb.append('\\');
                    sb.append(c);
                    break;

                case '\b':
                    sb.append("\\b");
                    break;

                case '\t':
                    sb.append("\\t");
                    break;

                case '\n':
                    sb.append("\\n");
                    break;
                case '\f':
                    sb.append("\\f");
                    break;

                case '\r':
                    sb.append("\\r");
                    break;
                default:
                    if (c < ' ') {
                        String t = "000" + Integer.toHexString(c);
                        sb.append("\\u" + t.substring(t.length() - 4));
                    } else {
                        sb.append(c);
                    }
            }
        }

        sb.append('"');
        return sb.toString();
    }

//-------------------------------------------------------------------------------


    static String toJson(Object value, int indent) {
        // Any object whose equals(null) returns true is also written as bare null.
        if (value == null || (value.equals(null))) {
            return "null";
        }

        if (value instanceof String)
            return quote((String) value);

        // Only Long and Integer stay unquoted. Every other type, including Double and Boolean,
        // falls through to the quoted toString at the end, so Boolean.TRUE gives "\"true\"".
        if ((value instanceof Long || value instanceof Integer))
            return value.toString();

        if (value instanceof JsonObject) {
            return ((JsonObject) value).toString(indent);
        }

        if (value instanceof JsonArray) {
            return ((JsonArray) value).toString(indent);
        }

        return quote(value.toString());
    }

//-------------------------------------------------------------------------------


    static boolean isBlank(String text) {
        if (text == null) return true;
        // Whitespace-only text counts as blank, the same as null.
        if (text.trim().length() == 0) return true;

        return false;
    }

}
