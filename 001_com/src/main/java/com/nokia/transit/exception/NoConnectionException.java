/*
 * Checked exception; the wrapping constructor copies only the source's message.
 */
package com.nokia.transit.exception;

public final class NoConnectionException extends Exception {

    public NoConnectionException() {
    }

    public NoConnectionException(Throwable source) {
        super(source.getMessage());
    }
}
