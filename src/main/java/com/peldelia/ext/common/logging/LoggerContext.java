/*
 * Carries the qualified name and action of the current context and of its parent as plain mutable
 * fields. It also has two process-wide switches that SysLogger and EngineLogger read to decide
 * whether messages get the context suffix.
 */
package com.peldelia.ext.common.logging;

/**
 * 当前执行上下文的日志信息，以及系统日志和引擎日志是否打印上下文的全局开关。
 */
public class LoggerContext {

    /**
     * Volatile so that a switch set on one thread is seen by logging calls on other threads
     * without locking. Both start false, so no context is printed until a switch is turned on.
     */
    private static volatile boolean sysLoggerContextEnabled;

    private static volatile boolean engineLoggerContextEnabled;

    private String contextQName;

    private String contextActionName;

    private String contextParentQName;

    private String contextParentActionName;

    public static boolean isSysLoggerContextEnabled() {
        return sysLoggerContextEnabled;
    }

    public static void setSysLoggerContextEnabled(boolean enabled) {
        sysLoggerContextEnabled = enabled;
    }

    public static boolean isEngineLoggerContextEnabled() {
        return engineLoggerContextEnabled;
    }

    public static void setEngineLoggerContextEnabled(boolean enabled) {
        engineLoggerContextEnabled = enabled;
    }

    public String getContextQName() {
        return contextQName;
    }

    public void setContextQName(String contextQName) {
        this.contextQName = contextQName;
    }

    /**
     * 上下文的简名：全名最后一个点之后的部分。
     */
    public String getContextAliasName() {
        // "a.b.Order" gives "Order". A name with no dot has lastIndexOf -1, so substring(0)
        // returns the whole name, and a trailing dot gives an empty string.
        return contextQName == null ? null : contextQName.substring(contextQName.lastIndexOf('.') + 1);
    }

    public String getContextActionName() {
        return contextActionName;
    }

    public void setContextActionName(String contextActionName) {
        this.contextActionName = contextActionName;
    }

    public String getContextParentQName() {
        return contextParentQName;
    }

    public void setContextParentQName(String contextParentQName) {
        this.contextParentQName = contextParentQName;
    }

    public String getContextParentActionName() {
        return contextParentActionName;
    }

    public void setContextParentActionName(String contextParentActionName) {
        this.contextParentActionName = contextParentActionName;
    }
}
