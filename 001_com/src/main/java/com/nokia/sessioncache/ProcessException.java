package com.nokia.sessioncache;

/**
 * Thrown when the settings can't be read, parsed or stored.
 */
final class ProcessException extends Exception {

    ProcessException(String message) {
        super(message);
    }
}
