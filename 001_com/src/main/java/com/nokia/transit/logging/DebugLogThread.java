/*
 * Holds one message and, on its own thread, writes it to the shared logger at debug level.
 */
package com.nokia.transit.logging;

final class DebugLogThread extends Thread {
    private final Object message;
    DebugLogThread(Object message) {
        this.message = message;
    }
    public final void run() {
        AsyncLogger.getLogger().debug(this.message);
    }
}
