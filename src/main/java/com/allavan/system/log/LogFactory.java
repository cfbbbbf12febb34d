/*
 * Wraps the log4j logger for the class in a new Logger wrapper on every call.
 */
package com.allavan.system.log;

import com.allavan.system.logging.Logger;

/**
 * 系统日志记录器工厂。
 */
public class LogFactory {

    private LogFactory() {
    }

    public static Logger getLogger(Class<?> clazz) {
        return new Logger(org.apache.log4j.Logger.getLogger(clazz));
    }
}
