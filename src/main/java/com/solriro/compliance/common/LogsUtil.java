/*
 * Wraps SLF4J so callers log with a single call: each method gets a logger named after the given
 * class, or after the runtime class of the given instance. It then logs at error level with the
 * throwable, or at info level.
 */
package com.solriro.compliance.common;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LogsUtil {

    /**
     * The class keeps no state, so this single shared instance serves every caller.
     */
    public static LogsUtil log = new LogsUtil();

    public void exception(Class targetClass, String logMessage, Throwable e) {
        Logger logger = LoggerFactory.getLogger(targetClass);
        logger.error(logMessage, e);
    }

    /**
     * A null instance throws before anything is logged, and `this` inside an anonymous handler
     * names the anonymous class's logger.
     */
    public void exception(Object instance, String logMessage, Throwable e) {
        Logger logger = LoggerFactory.getLogger(instance.getClass());
        logger.error(logMessage, e);
    }

    public void info(Class targetClass, String logMessage) {
        Logger logger = LoggerFactory.getLogger(targetClass);
        logger.info(logMessage);
    }

    public void info(Object instance, String logMessage) {
        Logger logger = LoggerFactory.getLogger(instance.getClass());
        logger.info(logMessage);
    }

}
