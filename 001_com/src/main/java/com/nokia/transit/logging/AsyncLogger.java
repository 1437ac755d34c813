/*
 * Lets callers log at five levels without waiting: each public method starts a new thread that
 * fetches the shared logger through getLogger and writes one message at its level. The first
 * getLogger call attaches the file appender with its pattern, and later calls reuse it. Every
 * message runs on its own thread, so entries from separate calls may be written in any order.
 */
package com.nokia.transit.logging;

import net.sf.microlog.core.Logger;
import net.sf.microlog.core.LoggerFactory;
import net.sf.microlog.core.format.PatternFormatter;
import net.sf.microlog.midp.appender.FileAppender;

public class AsyncLogger {
    private static Logger logger = LoggerFactory.getLogger(AsyncLogger.class);
    private static FileAppender fileAppender = null;

    public static void logInfo(Object msg) {
        (new InfoLogThread(msg)).start();
    }

    public static void logDebug(Object msg) {
        (new DebugLogThread(msg)).start();
    }

    public static void logError(Object msg, Throwable t) {
        (new ErrorLogThread(msg, t)).start();
    }

    public static void logTrace(Object msg) {
        (new TraceLogThread(msg)).start();
    }

    public static void logWarn(Object msg, Throwable t) {
        (new WarnLogThread(msg, t)).start();
    }

    // Sets up the file output with its pattern the first time a logger is needed.
    static Logger getLogger() {
        // fileAppender is the setup flag; once it is set, later calls skip straight to returning
        // the logger.
        if (fileAppender == null) {
            fileAppender = new FileAppender();
            fileAppender.setFileName("micrologtestlog.txt");
            PatternFormatter formatter = new PatternFormatter();
            formatter.setPattern("[%P] %c %d (%r): %m %T");
            fileAppender.setFormatter(formatter);
            logger.addAppender(fileAppender);
        }

        return AsyncLogger.logger;
    }
}
