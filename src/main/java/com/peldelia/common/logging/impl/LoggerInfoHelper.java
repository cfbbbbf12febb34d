/*
 * Builds logging context from the current data context held by DataContextManager. It produces a
 * dotted engine logger name, the context stack's unique ID, the current user's IP, ID and name, a
 * single-line string form of a context, and a LoggerContext for the top two entries of the context
 * stack. The pageflow runtime context class and its two methods are looked up by reflection once,
 * at class load. If that lookup fails, the pageflow parts (action names, flow context) are
 * skipped. All values are recomputed from the context stack on each call.
 */
package com.peldelia.common.logging.impl;

import com.allavan.data.datacontext.ContextStack;
import com.allavan.data.datacontext.DataContextManager;
import com.allavan.data.datacontext.IDataContext;
import com.allavan.data.datacontext.IMUODataContext;
import com.allavan.data.datacontext.ISessionMap;
import com.allavan.data.datacontext.IUserObject;
import com.allavan.runtime.resource.ContributionMetaData;
import com.peldelia.ext.common.logging.LoggerContext;

import java.lang.reflect.Method;

import org.apache.log4j.Level;

/**
 * 日志上下文信息辅助类.
 */
public class LoggerInfoHelper {

    /**
     * The private constructor keeps the class from being instantiated outside itself; all members
     * are static.
     */
    private LoggerInfoHelper() {
    }

    public static int MAX_LOG_CONTEXT_LENGTH = 5000;
    /**
     * First segment of every name built by getEngineLoggerName.
     */
    private static String PREFIX_ENGINE_TRACE_LOGGER = "engine_trace";

    // Pageflow RuntimeContext
    private static Class PAGEFLOW_CONTEXT_CLASS;
    private static transient Method PAGEFLOW_CONTEXT_ACTION_METHOD;
    private static transient Method PAGEFLOW_FLOW_CONTEXT_METHOD;

    static {
        // Class.forName with initialize=false loads the class without running its static
        // initializers. Any failure is swallowed and leaves the class field null, which callers
        // test before pageflow handling. If the class loads but a method lookup fails, the method
        // field stays null; invoking it then throws inside the callers' own catch blocks.
        try {
            PAGEFLOW_CONTEXT_CLASS = Class.forName("com.peldelia.engine.core.impl.context.PageflowRuntimeContext", false,
                    LoggerInfoHelper.class.getClassLoader());
            PAGEFLOW_CONTEXT_ACTION_METHOD = PAGEFLOW_CONTEXT_CLASS.getMethod("getCurrentAction");
            PAGEFLOW_FLOW_CONTEXT_METHOD = PAGEFLOW_CONTEXT_CLASS.getMethod("getFlowContext");
        } catch (Exception ignore) {

        }
    }

    /**
     * Segments are appended in a fixed order: prefix, logger type, contribution name, then current
     * context name. Null or empty segments are left out. For example, type "sql", contribution
     * "order" and context "a.Flow" give "engine_trace.sql.order.a.Flow". With no contribution and
     * no context the result is "engine_trace.sql".
     */
    public static String getEngineLoggerName(String loggerType) {
        StringBuffer engine = new StringBuffer(PREFIX_ENGINE_TRACE_LOGGER);
        LoggerContext loggerContext = getCurrentLoggerContext();
        engine.append('.').append(loggerType);
        ContributionMetaData meta = DataContextManager.current().getContributionMetaData();
        if (meta != null) {
            String contributionName = meta.getName();
            if (contributionName != null && contributionName.length() > 0) {
                engine.append('.').append(contributionName);
            }
        }
        String contextQName = loggerContext.getContextQName();
        if (contextQName != null && contextQName.length() > 0) {
            engine.append('.').append(contextQName);
        }
        return engine.toString();
    }

    /**
     * Uses the unique ID of the context stack of the current data context.
     */
    public static String getLoggerUniqueID() {
        return DataContextManager.current().getContextStack().getUniqueID();
    }

    /**
     * The session's user object is tried first and the MUO data context's user second. The result
     * is ordered remote IP, user ID, user name. If no user is found or any exception occurs, an
     * array of three nulls is returned, so callers can always read indexes 0 to 2.
     */
    public static String[] getCurrentUserInfo() {
        try {
            ISessionMap sessionMap = DataContextManager.current().getSessionCtx();
            IUserObject userObject = null;
            if (sessionMap != null) {
                userObject = sessionMap.getUserObject();
            }
            if (userObject == null) {
                IMUODataContext muo = DataContextManager.current().getMUODataContext();
                if (muo != null) {
                    userObject = muo.getUserObject();
                }
            }
            if (userObject != null) {
                return new String[] { userObject.getUserRemoteIP(), userObject.getUserId(), userObject.getUserName() };
            }
        } catch (Exception ignore) {
        }
        return new String[3];
    }

    public static String getContextXmlString(Object context) {
        StringBuffer msg = new StringBuffer();
        msg.append("[@context][" + getContextString(context) + "]");
        if (PAGEFLOW_CONTEXT_CLASS != null && PAGEFLOW_CONTEXT_CLASS.isInstance(context)) {
            try {
                msg.append("[@pageflowContext][").append(getContextString((IDataContext) PAGEFLOW_FLOW_CONTEXT_METHOD.invoke(context, new Object[]{})) + "]");
            } catch (Exception ignore) {
            }
        }
        return msg.toString();
    }

    private static String getContextString(Object context) {
        // String.valueOf turns a null context into "null". Each CR and LF becomes one space, so
        // "a\r\nb" becomes "a  b" and the text stays on one log line.
        String contextXml = String.valueOf(context);
        return contextXml.replaceAll("\n", " ").replaceAll("\r", " ");
    }

    /**
     * The last stack entry is treated as the current context: it supplies the qualified name and,
     * for pageflow contexts, the current action name. The entry before it supplies the parent name
     * and parent action. An empty stack yields a LoggerContext with nothing set. The alias name is
     * never set here.
     */
    public static LoggerContext getCurrentLoggerContext() {
        LoggerContext logcontext = new LoggerContext();
        ContextStack contextStack = DataContextManager.current().getContextStack();
        if (contextStack.size() > 0) {
            IDataContext dataContext = contextStack.get(contextStack.size() - 1);
            if (dataContext != null) {
                String qName = dataContext.getName();
                logcontext.setContextQName(qName);
                if (PAGEFLOW_CONTEXT_CLASS != null && PAGEFLOW_CONTEXT_CLASS.isAssignableFrom(dataContext.getClass())) {
                    try {
                        logcontext.setContextActionName((String) PAGEFLOW_CONTEXT_ACTION_METHOD.invoke(dataContext, new Object[]{}));
                    } catch (Exception ignore) {
                    }
                }
            }
        }
        // Parent values need at least two entries; with a single entry only the current fields are
        // filled.
        if (contextStack.size() > 1) {
            IDataContext dataContext = contextStack.get(contextStack.size() - 2);
            if (dataContext != null) {
                logcontext.setContextParentQName(dataContext.getName());
            }
            if (PAGEFLOW_CONTEXT_CLASS != null && dataContext != null && PAGEFLOW_CONTEXT_CLASS.isAssignableFrom(dataContext.getClass())) {
                try {
                    logcontext.setContextParentActionName((String) PAGEFLOW_CONTEXT_ACTION_METHOD.invoke(dataContext, new Object[]{}));
                } catch (Exception ignore) {
                }
            }
        }
        return logcontext;
    }

    /**
     * Compares log4j integer levels, where a larger value is more severe. The result is true when
     * level1's value is at least level2's. For example, ERROR (40000) against WARN (30000) gives
     * true, and DEBUG (10000) against INFO (20000) gives false. A null level1 gives true whatever
     * level2 is; otherwise a null level2 gives false.
     */
    public static boolean isLessOrEqual(Level level1, Level level2) {
        if (level1 == null) {
            return true;
        }
        if (level2 == null) {
            return false;
        }

        if (level1.toInt() >= level2.toInt()) {
            return true;
        } else {
            return false;
        }
    }
}
