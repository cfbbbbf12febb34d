/*
 * Creates the shared schedule and SQL system loggers, and fetches engine loggers for the current
 * context through one static ILoggerInfo. format is the common step that both logger classes use
 * to append request, user and data context details when their switch is on.
 */
package com.peldelia.ext.common.logging;

import com.allavan.data.datacontext.ContextStack;
import com.allavan.data.datacontext.DataContextManager;
import com.peldelia.common.logging.impl.LoggerInfoHelper;
import com.peldelia.common.logging.impl.LoggerInfoImpl;

/**
 * 调度和SQL的系统日志与当前上下文的引擎日志。
 */
public class LoggerFactory {

    private static final ILoggerInfo loggerInfo = new LoggerInfoImpl();

    private static final SysLogger scheduleSysLogger = new SysLogger("sys_trace.schedule");

    private static final SysLogger sqlSysLogger = new SysLogger("sys_trace.sql");

    private LoggerFactory() {
    }

    public static SysLogger getScheduleSysLogger() {
        return scheduleSysLogger;
    }

    public static SysLogger getSQLSysLogger() {
        return sqlSysLogger;
    }

    public static EngineLogger getScheduleCurrentEngineLogger() {
        // The logger is resolved on each call, so the result follows whichever context holder is
        // current at that moment.
        return loggerInfo.getCurrentEngineLoggerHolder().getEngineLogger("schedule", loggerInfo);
    }

    public static EngineLogger getSqlCurrentEngineLogger() {
        return loggerInfo.getCurrentEngineLoggerHolder().getEngineLogger("sql", loggerInfo);
    }

    /**
     * 打印上下文时，在消息后加上请求标识、当前用户和栈顶的数据上下文（最长MAX_LOG_CONTEXT_LENGTH个字符）。
     */
    static String format(boolean printContext, String message) {
        if (!printContext) {
            return message;
        }
        String[] user = loggerInfo.getCurrentUserInfo();
        StringBuilder buf = new StringBuilder(message);
        buf.append("[@uniqueID][").append(loggerInfo.getLoggerUniqueID()).append(']');
        // Expects getCurrentUserInfo to return at least three entries: IP, id and name.
        buf.append("[@userIP][").append(user[0]).append("][@userId][").append(user[1]);
        buf.append("][@userName][").append(user[2]).append(']');
        ContextStack stack = DataContextManager.current().getContextStack();
        // Only the top data context is printed; an empty stack adds nothing after the user
        // details.
        if (stack.size() > 0) {
            String context = loggerInfo.getContextXmlString(stack.peek());
            // If the limit were 2000, a 5000-character XML string would keep its first 2000
            // characters.
            if (context.length() > LoggerInfoHelper.MAX_LOG_CONTEXT_LENGTH) {
                context = context.substring(0, LoggerInfoHelper.MAX_LOG_CONTEXT_LENGTH);
            }
            buf.append(context);
        }
        return buf.toString();
    }
}
