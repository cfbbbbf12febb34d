/*
 * Caches one EngineLogger per logger type. The name for a type comes from ILoggerInfo on the first
 * request and is reused afterwards.
 */
package com.peldelia.ext.common.logging;

import java.util.HashMap;
import java.util.Map;

/**
 * 一个数据上下文中的引擎日志记录器，按日志类型缓存（保存在栈顶的数据上下文上）。
 */
public class EngineLoggerHolder {

    /**
     * A plain HashMap, guarded only by the synchronized getter.
     */
    private final Map<String, EngineLogger> loggers = new HashMap<String, EngineLogger>();

    /**
     * 第一次取某类日志时，按当前上下文得到日志名。
     */
    synchronized EngineLogger getEngineLogger(String loggerType, ILoggerInfo loggerInfo) {
        EngineLogger logger = loggers.get(loggerType);
        if (logger == null) {
            logger = new EngineLogger(loggerInfo.getEngineLoggerName(loggerType));
            loggers.put(loggerType, logger);
        }
        return logger;
    }
}
