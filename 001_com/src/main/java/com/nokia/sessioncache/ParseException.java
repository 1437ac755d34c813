package com.nokia.sessioncache;

/**
 * Thrown when a JSON object is given a member it can't hold.
 */
final class ParseException extends Exception {

    ParseException(String message) {
        super(message);
    }
}
