package com.nokia.sessioncache;

final class JsonUtil {


    /**
     * Row 0 holds search strings and row 1 their replacements, matched by index, so both rows must
     * be the same length.
     */
    private static final String[][] REPLACEMENTS = new String[][]{{"\\/"}, {"/"}};

//-------------------------------------------------------------------------------


    static String unescapeJson(String text) {
        String result = text;
        if (text == null || result.length() == 0) return result;
        // Replace all escaped chars.

        for (int ix = 0; ix < REPLACEMENTS[0].length; ix++) {
            result = replaceAll(result, REPLACEMENTS[0][ix], REPLACEMENTS[1][ix]);
        }

        // Escaped carriage returns are dropped rather than decoded.
        result = replaceAll(result, "\\r", "");
        final String nl_marker = "\\n";
        int nl_ix;

        while (-1 != (nl_ix = result.indexOf(nl_marker))) {
            result = new StringBuffer().append(result.substring(0, nl_ix)).append('\n').append(result.substring(nl_ix + nl_marker.length())).toString();
        }

        final String uni_marker = "\\u";
        int uni_ix;
        while (-1 != (uni_ix = result.indexOf(uni_marker))) {
            String hex = result.substring(uni_ix + 2, uni_ix + 6);
            result = new StringBuffer().append(result.substring(0, uni_ix)).append(String.valueOf((char) Integer.parseInt(hex, 16))).append(result.substring(uni_ix + 6, result.length())).toString();
        }

        return result;
    }

//-------------------------------------------------------------------------------


    static String quote(String text) {
        // Null and empty input both give a pair of quotes.
        if (text == null || text.length() == 0) return "\"\"";

        char b = 0;
        char c = 0;
        int len = text.length();
        StringBuffer sb = new StringBuffer(len + 4);

        sb.append('"');

        for (int ix = 0; ix < len; ix += 1) {
            b = c;
            c = text.charAt(ix);

            switch (c) {
                case '\\':
                case '"':
                    sb.append('\\');
                    sb.append(c);
                    break;

                case '/':
                    // '/' is escaped only after '<', so "</" becomes "<\/" and other slashes pass
                    // through unchanged.
                    if (b == '<')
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
                    // Other control characters get a four-digit escape, e.g. 0x1f builds "0001f",
                    // which is trimmed to "001f".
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
        // Any object whose equals(null) is true is also written as JSON null.
        if (value == null || (value.equals(null))) {
            return "null";
        }

        if (value instanceof String)
            return quote((String) value);

        if ((value instanceof Long || value instanceof Integer))
            return value.toString();

        if (value instanceof JsonObject) {
            return ((JsonObject) value).toString(indent);
        }

        if (value instanceof JsonArray) {
            return ((JsonArray) value).toString(indent);
        }

        // Any other type, Boolean included, is written as the quoted text of its toString().
        return quote(value.toString());
    }

//-------------------------------------------------------------------------------


    static boolean isBlank(String text) {
        if (text == null) return true;
        if (text.trim().length() == 0) return true;

        return false;
    }

//-------------------------------------------------------------------------------


    private static String replaceAll(String text, String find, String replacement) {
        String result = text;
        int ix = 0;

        // Each pass searches from the start, so the replacement must not contain find or the loop
        // never ends.
        while (-1 != (ix = result.indexOf(find))) {
            result = new StringBuffer().append(result.substring(0, ix)).append(replacement).append(result.substring(ix + find.length())).toString();
        }

        return result;
    }

}
