/*
 * Checked exception; wrapping a Throwable keeps its message but not the cause.
 */
package com.nokia.transit.exception;

public final class ParseException extends Exception {

    public ParseException() {
    }

    public ParseException(String message) {
        super(message);
    }

    public ParseException(Throwable source) {
        super(source.getMessage());
    }
}
