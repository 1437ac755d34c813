/*
 * Offers static hooks for messages, debug text and exceptions. Each method is synchronized on the
 * class and returns at once while enabled is false. False is the flag's initial value, and this
 * class has no setter for it.
 */
package com.nokia.sessioncache;

final class Logger {
    private static boolean enabled = false;
    private static com.nokia.maps.service.Observer logger = null;

//-------------------------------------------------------------------------------


    final static synchronized void logMessage(String message) {
        if (!enabled) return;
    }

//-------------------------------------------------------------------------------


    final static synchronized void logDebug(String message) {
        if (!enabled) return;
    }

//-------------------------------------------------------------------------------


    final static synchronized void logException(String message, Exception exception) {
        if (!enabled) return;
    }

}
