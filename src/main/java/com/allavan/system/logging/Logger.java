/*
 * Wraps a log4j logger so that callers can pass MessageFormat patterns and arguments. Every trace,
 * debug, info, warn and error overload funnels into one private log method, which checks the level
 * before doing any work. The overloads for each level differ only in whether they carry a
 * throwable, arguments, or both. Passing a Throwable alone logs its String.valueOf text as the
 * message. The is*Enabled methods let callers skip building costly arguments when a level is off.
 */
package com.allavan.system.logging;

import java.text.MessageFormat;

import org.apache.log4j.Level;

/**
 * 基于log4j的日志记录器，消息中的{0}、{1}等由参数填充。
 */
public class Logger {

    private final org.apache.log4j.Logger logger;

    public Logger(org.apache.log4j.Logger logger) {
        this.logger = logger;
    }

    /**
     * Formatting happens only after isEnabledFor passes, so a disabled level costs no
     * MessageFormat work. With no params the message is logged exactly as given, so literal braces
     * and apostrophes survive. With params, MessageFormat rules apply: for example, "user {0}
     * logged in" with {"bob"} gives "user bob logged in", and a single quote opens a quoted
     * section.
     */
    private void log(Level level, String message, Object[] params, Throwable t) {
        if (logger.isEnabledFor(level)) {
            String text = params == null || params.length == 0 ? message : MessageFormat.format(message, params);
            // Passing this class's name as the caller FQCN lets log4j skip this wrapper when it
            // computes location info. The reported location is therefore the code that called
            // trace, debug and so on.
            logger.log(Logger.class.getName(), level, text, t);
        }
    }

    public void trace(String message) {
        log(Level.TRACE, message, null, null);
    }

    public void trace(Throwable t) {
        log(Level.TRACE, String.valueOf(t), null, t);
    }

    public void trace(String message, Throwable t) {
        log(Level.TRACE, message, null, t);
    }

    /**
     * A call such as trace(msg, t) binds to the Throwable overload rather than this varargs one,
     * because Java prefers the non-varargs match.
     */
    public void trace(String message, Object... params) {
        log(Level.TRACE, message, params, null);
    }

    public void trace(String message, Object[] params, Throwable t) {
        log(Level.TRACE, message, params, t);
    }

    public void debug(String message) {
        log(Level.DEBUG, message, null, null);
    }

    public void debug(Throwable t) {
        log(Level.DEBUG, String.valueOf(t), null, t);
    }

    public void debug(String message, Throwable t) {
        log(Level.DEBUG, message, null, t);
    }

    public void debug(String message, Object... params) {
        log(Level.DEBUG, message, params, null);
    }

    public void debug(String message, Object[] params, Throwable t) {
        log(Level.DEBUG, message, params, t);
    }

    public void info(String message) {
        log(Level.INFO, message, null, null);
    }

    public void info(Throwable t) {
        log(Level.INFO, String.valueOf(t), null, t);
    }

    public void info(String message, Throwable t) {
        log(Level.INFO, message, null, t);
    }

    public void info(String message, Object... params) {
        log(Level.INFO, message, params, null);
    }

    public void info(String message, Object[] params, Throwable t) {
        log(Level.INFO, message, params, t);
    }

    public void warn(String message) {
        log(Level.WARN, message, null, null);
    }

    public void warn(Throwable t) {
        log(Level.WARN, String.valueOf(t), null, t);
    }

    public void warn(String message, Throwable t) {
        log(Level.WARN, message, null, t);
    }

    public void warn(String message, Object... params) {
        log(Level.WARN, message, params, null);
    }

    public void warn(String message, Object[] params, Throwable t) {
        log(Level.WARN, message, params, t);
    }

    public void error(String message) {
        log(Level.ERROR, message, null, null);
    }

    public void error(Throwable t) {
        log(Level.ERROR, String.valueOf(t), null, t);
    }

    public void error(String message, Throwable t) {
        log(Level.ERROR, message, null, t);
    }

    public void error(String message, Object... params) {
        log(Level.ERROR, message, params, null);
    }

    public void error(String message, Object[] params, Throwable t) {
        log(Level.ERROR, message, params, t);
    }

    public boolean isDebugEnabled() {
        return logger.isDebugEnabled();
    }

    public boolean isInfoEnabled() {
        return logger.isInfoEnabled();
    }

    /**
     * Checked through isEnabledFor with WARN, the same test that log applies.
     */
    public boolean isWarnEnabled() {
        return logger.isEnabledFor(Level.WARN);
    }

    public boolean isErrorEnabled() {
        return logger.isEnabledFor(Level.ERROR);
    }
}
