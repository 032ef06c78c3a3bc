// Stand-in for the maker's com.siemens.dirxcommon library, which can't be had; written from its callers.
package com.siemens.dirxcommon.logging;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A per-class logger facade over java.util.logging.
 */
public class LogSupport {

    private final Logger logger;

    private LogSupport(Logger logger) {
        this.logger = logger;
    }

    /** The facade for the logger named after the class. */
    public static LogSupport forName(Class<?> clazz) {
        return new LogSupport(Logger.getLogger(clazz.getName()));
    }

    /** Logs the throwable with its message at the given level. */
    public void log(Level level, Throwable t) {
        logger.log(level, String.valueOf(t.getMessage()), t);
    }
}
