/*
 * Formats system trace events as bracketed segments and sends each to one log4j logger at the
 * level fixed by the public method that was called.
 */
package com.peldelia.ext.common.logging;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * 系统框架日志：进入、退出（DEBUG）、执行时间（INFO）、异常（ERROR）；为null的部分不写。
 */
public class SysLogger {

    private final Logger logger;

    SysLogger(String loggerName) {
        this.logger = Logger.getLogger(loggerName);
    }

    public void entry(String name, String info, String message) {
        log(Level.DEBUG, "entry", name, info, message);
    }

    public void exit(String name, String runningTime, String message) {
        log(Level.DEBUG, "exit", name, runningTime, message);
    }

    public void exception(String message) {
        log(Level.ERROR, "exception", message);
    }

    public void exception(String name, String info, String message) {
        log(Level.ERROR, "exception", name, info, message);
    }

    public void perform(String name, String runningTime) {
        log(Level.INFO, "perform", name, runningTime);
    }

    private void log(Level level, String kind, String... parts) {
        if (logger.isEnabledFor(level)) {
            // entry("load", null, "ok") yields [@entry][load][ok]. Null parts are dropped, so no
            // empty brackets appear.
            StringBuilder buf = new StringBuilder("[@").append(kind).append(']');
            for (String part : parts) {
                if (part != null) {
                    buf.append('[').append(part).append(']');
                }
            }
            // The context suffix is added only after the level check passed and only when the
            // system switch in LoggerContext is on.
            logger.log(level, LoggerFactory.format(LoggerContext.isSysLoggerContextEnabled(), buf.toString()));
        }
    }
}
