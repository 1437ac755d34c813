/*
 * Holds one message and, on its own thread, writes it to the shared logger at info level.
 */
package com.nokia.transit.logging;

final class InfoLogThread extends Thread {
    private final Object message;

    InfoLogThread(Object message) {
        this.message = message;
    }

    public final void run() {
        AsyncLogger.getLogger().info(this.message);
    }
}
