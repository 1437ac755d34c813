/*
 * Holds one message and, on its own thread, writes it to the shared logger at trace level.
 */
package com.nokia.transit.logging;

final class TraceLogThread extends Thread {
    private final Object message;

    TraceLogThread(Object message) {
        this.message = message;
    }

    public final void run() {
        AsyncLogger.getLogger().trace(this.message);
    }
}
