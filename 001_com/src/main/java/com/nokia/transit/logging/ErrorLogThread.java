/*
 * Holds a message and its throwable, then on its own thread passes both to the shared logger at
 * error level.
 */
package com.nokia.transit.logging;

final class ErrorLogThread extends Thread {
    private final Object message;
    private final Throwable throwable;

    ErrorLogThread(Object message, Throwable throwable) {
        this.message = message;
        this.throwable = throwable;
    }

    public final void run() {
        AsyncLogger.getLogger().error(this.message, this.throwable);
    }
}
