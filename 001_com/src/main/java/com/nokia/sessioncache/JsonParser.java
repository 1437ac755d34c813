/*
 * Turns a JSON text into a tree of values with a single forward cursor. parse builds a parser over
 * the text, and readValue picks a reader by the first non-space character. readObject and
 * readArray call readValue again for each member, so nesting is handled by recursion. Every reader
 * moves the shared pos field past what it consumed, and peek skips white space before each look.
 * After the root value only white space may remain, otherwise parse throws.
 */
package com.nokia.sessioncache;

/**
 * Reads a JSON text into JsonObject, JsonArray, String, Long, Double and Boolean values (JSON null
 * is null). JsonToken tells the kind of value from its first character.
 */
final class JsonParser {
    private String text;
    /**
     * Index of the next unread character; every reader leaves it just past what it consumed.
     */
    private int pos;

//-------------------------------------------------------------------------------


    private JsonParser(String text) {
        this.text = text;
    }

    /**
     * A blank text gives a result with a null root.
     */
    static JsonResult parse(String text) throws JsonException {
        if (JsonUtil.isBlank(text)) {
            return new JsonResult(null);
        }
        JsonParser parser = new JsonParser(text);
        Object root = parser.readValue();
        // skipSpace returns the new position, so any non-space character after the root, as in "1
        // 2", is reported here.
        if (parser.skipSpace() < text.length()) {
            throw new JsonException("Unexpected text at " + parser.pos);
        }
        return new JsonResult(root);
    }

//-------------------------------------------------------------------------------


    private int skipSpace() {
        // Every character at or below the space code, control characters included, counts as white
        // space.
        while (pos < text.length() && text.charAt(pos) <= ' ') {
            pos++;
        }
        return pos;
    }

    /**
     * The next character after any white space, not consumed.
     */
    private char peek() throws JsonException {
        if (skipSpace() >= text.length()) {
            throw new JsonException("Unexpected end of text");
        }
        return text.charAt(pos);
    }

    private void expect(char c) throws JsonException {
        if (peek() != c) {
            throw new JsonException("Expected '" + c + "' at " + pos);
        }
        pos++;
    }

    /**
     * Consumes the separator after a member: true for a comma, false for the closing character.
     */
    private boolean more(JsonToken kind) throws JsonException {
        char c = peek();
        pos++;
        if (c == ',') {
            return true;
        }
        if (c != kind.getClose()) {
            // The separator was already consumed, so pos - 1 points at the offending character.
            throw new JsonException("Expected ',' or '" + kind.getClose() + "' at " + (pos - 1));
        }
        return false;
    }

    private Object readValue() throws JsonException {
        JsonToken kind = JsonToken.fromOpenChar(peek());
        if (kind == JsonToken.OBJECT) {
            return readObject();
        }
        if (kind == JsonToken.ARRAY) {
            return readArray();
        }
        if (kind == JsonToken.STRING) {
            return readString();
        }
        return readOther();
    }

    private JsonObject readObject() throws JsonException {
        JsonObject object = new JsonObject();
        expect(JsonToken.OBJECT.getOpen());
        // An empty object returns here; after a comma a member name is required, so a trailing
        // comma as in {"a":1,} fails at the check below.
        if (peek() == JsonToken.OBJECT.getClose()) {
            pos++;
            return object;
        }
        do {
            if (JsonToken.fromOpenChar(peek()) != JsonToken.STRING) {
                throw new JsonException("Expected a member name at " + pos);
            }
            String key = readString();
            expect(':');
            try {
                object.put(key, readValue());
            } catch (ParseException e) {
                throw new JsonException(e.getMessage());
            }
        } while (more(JsonToken.OBJECT));
        return object;
    }

    private JsonArray readArray() throws JsonException {
        JsonArray array = new JsonArray();
        expect(JsonToken.ARRAY.getOpen());
        if (peek() == JsonToken.ARRAY.getClose()) {
            pos++;
            return array;
        }
        do {
            array.add(readValue());
        } while (more(JsonToken.ARRAY));
        return array;
    }

    private String readString() throws JsonException {
        StringBuffer sb = new StringBuffer();
        // The opening quote is skipped without a check; callers reach this only after seeing it.
        pos++;
        while (true) {
            if (pos >= text.length()) {
                throw new JsonException("Unterminated string");
            }
            char c = text.charAt(pos++);
            if (c == JsonToken.STRING.getClose()) {
                return sb.toString();
            }
            // A backslash as the last character is appended as a plain backslash, and the next
            // pass then reports the string as unterminated.
            if (c == '\\' && pos < text.length()) {
                c = text.charAt(pos++);
                switch (c) {
                    case 'b':
                        c = '\b';
                        break;
                    case 'f':
                        c = '\f';
                        break;
                    case 'n':
                        c = '\n';
                        break;
                    case 'r':
                        c = '\r';
                        break;
                    case 't':
                        c = '\t';
                        break;
                    case 'u':
                        try {
                            // Exactly four hex digits follow the u, so the escape u0041 gives 'A';
                            // fewer than four left makes substring throw, reported as a bad
                            // escape.
                            c = (char) Integer.parseInt(text.substring(pos, pos + 4), 16);
                        } catch (RuntimeException e) {
                            throw new JsonException("Bad escape at " + pos);
                        }
                        pos += 4;
                        break;
                    // Any other escaped character, such as q, is also kept as the character
                    // itself.
                    default:
                        // '"', '\\' and '/' stand for themselves.
                        break;
                }
            }
            sb.append(c);
        }
    }

    /**
     * A number, true, false or null.
     */
    private Object readOther() throws JsonException {
        int start = pos;
        // The word runs up to a delimiter or the end of text, so "12]" gives "12" and leaves pos
        // on the bracket.
        while (pos < text.length() && ",:]} \t\r\n".indexOf(text.charAt(pos)) < 0) {
            pos++;
        }
        String word = text.substring(start, pos);
        if (word.equals("null")) {
            return null;
        }
        if (word.equals("true") || word.equals("false")) {
            return word.equals("true") ? Boolean.TRUE : Boolean.FALSE;
        }
        try {
            // A dot or exponent picks Double, so "1e3" gives 1000.0 while "1000" gives the Long
            // 1000; an integer beyond the long range fails as a bad value.
            if (word.indexOf('.') >= 0 || word.indexOf('e') >= 0 || word.indexOf('E') >= 0) {
                return Double.valueOf(word);
            }
            return new Long(Long.parseLong(word));
        } catch (NumberFormatException e) {
            throw new JsonException("Bad value '" + word + "' at " + start);
        }
    }

}
