/*
 * Declares what logging needs from the running environment: engine logger names, a request
 * identifier, user details, serialized data contexts, names of the current and parent context, and
 * the holder of engine loggers.
 */
package com.peldelia.ext.common.logging;

import com.allavan.data.datacontext.IDataContext;

/**
 * 日志上下文信息：引擎日志名、请求标识、当前用户和当前数据上下文。
 */
public interface ILoggerInfo {

    String getEngineLoggerName(String loggerType);

    String getLoggerUniqueID();

    /**
     * 依次为远程IP、用户ID、用户名。
     */
    String[] getCurrentUserInfo();

    String getContextXmlString(IDataContext context);

    String getContextXmlString(Object context);

    String getAppName();

    String getContextQName();

    String getContextAliasName();

    String getContextParentQName();

    String getContextActionName();

    String getContextParentActionName();

    EngineLoggerHolder getCurrentEngineLoggerHolder();
}
