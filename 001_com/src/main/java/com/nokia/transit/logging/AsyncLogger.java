package com.nokia.transit.logging;

import net.sf.microlog.core.Logger;
import net.sf.microlog.core.LoggerFactory;
import net.sf.microlog.core.format.PatternFormatter;
import net.sf.microlog.midp.appender.FileAppender;

/**
 * Each log call starts its own thread and returns at once, so entries from separate calls may
 * reach the log in any order.
 */
public class AsyncLogger {
    /**
     * This runs before the loggerClass declaration is reached in class initialization, so the
     * field is still null here and the class gets loaded.
     */
    private static Logger logger = LoggerFactory.getLogger(AsyncLogger.loggerClass == null ?
            (loggerClass = loadClass(AsyncLogger.class.getName())) : AsyncLogger.loggerClass);
    private static FileAppender configurator = null;
    /**
     * This must stay without an initializer, because one would overwrite the class loaded above.
     */
    private static Class loggerClass;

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

    /**
     * The error is rethrown as an Error, so a missing class fails class initialization unwrapped.
     */
    private static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch(ClassNotFoundException exception) {
            throw new NoClassDefFoundError(exception.getMessage());
        }
    }

    // Sets up the file output with its pattern the first time a logger is needed.
    static Logger getLogger() {
        if (configurator == null) {
            configurator = new FileAppender();
            configurator.setFileName("micrologtestlog.txt");
            PatternFormatter patternLayout = new PatternFormatter();
            patternLayout.setPattern("[%P] %c %d (%r): %m %T");
            configurator.setFormatter(patternLayout);
            logger.addAppender(configurator);
        }

        return AsyncLogger.logger;
    }
}
