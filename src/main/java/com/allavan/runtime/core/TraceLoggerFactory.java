/*
 * Delegates to LogFactory, so each call returns a new wrapper around the log4j logger for the
 * class.
 */
package com.allavan.runtime.core;

import com.allavan.system.log.LogFactory;
import com.allavan.system.logging.Logger;

/**
 * 跟踪日志记录器工厂。
 */
public class TraceLoggerFactory {

    private TraceLoggerFactory() {
    }

    public static Logger getLogger(Class<?> clazz) {
        return LogFactory.getLogger(clazz);
    }
}
