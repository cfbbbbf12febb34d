/*
 * Wraps one log4j logger and writes engine trace messages at DEBUG, each tagged with a
 * caller-given type.
 */
package com.peldelia.ext.common.logging;

import org.apache.log4j.Logger;

/**
 * 引擎跟踪日志，以DEBUG级别写入名为 engine_trace.类型[.构件][.上下文名] 的log4j日志。
 */
public class EngineLogger {

    private final Logger logger;

    EngineLogger(String loggerName) {
        this.logger = Logger.getLogger(loggerName);
    }

    public boolean isEngineEnabled() {
        return logger.isDebugEnabled();
    }

    public void log(String type, String msg) {
        log(type, msg, null);
    }

    public void log(String type, String msg, Throwable t) {
        if (logger.isDebugEnabled()) {
            // The debug check comes first, so the context suffix, which reads user and data
            // context details, is built only when the message will be written.
            logger.debug(LoggerFactory.format(LoggerContext.isEngineLoggerContextEnabled(), "[@type][" + type + "]" + msg), t);
        }
    }
}
