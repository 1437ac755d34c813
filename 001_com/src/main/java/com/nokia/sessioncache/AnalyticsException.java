package com.nokia.sessioncache;

/**
 * An exception class used to signal any errors that can occur at data collection level.
 */
public final class AnalyticsException extends Exception {

    /**
     * Default exception constructor.
     */
    AnalyticsException(String message) {
        super(message);
    }

    /**
     * Default exception constructor.
     */
    AnalyticsException(String message, Throwable t) {
        // The cause is not passed to the superclass; only the message is kept.
        super(message);
    }
}
