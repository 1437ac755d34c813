/*
 * Holds a message and its throwable, then on its own thread passes both to the shared logger at
 * warn level.
 */
package com.nokia.transit.logging;

final class WarnLogThread extends Thread {
    private final Object message;
    private final Throwable throwable;

    WarnLogThread(Object message, Throwable throwable) {
        this.message = message;
        this.throwable = throwable;
    }

    public final void run() {
        AsyncLogger.getLogger().warn(this.message, this.throwable);
    }
}
