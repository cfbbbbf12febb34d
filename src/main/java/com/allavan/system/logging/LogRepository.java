/*
 * Pairs a log4j LoggerRepository with the path of the configuration file it was set up from. Both
 * values are fixed at construction and only read afterwards.
 */
package com.allavan.system.logging;

import org.apache.log4j.spi.LoggerRepository;

/**
 * 按一个日志配置文件配置的log4j日志仓库。
 */
public class LogRepository {

    private final String logConfigFile;

    private final LoggerRepository loggerRepository;

    public LogRepository(String logConfigFile, LoggerRepository loggerRepository) {
        this.logConfigFile = logConfigFile;
        this.loggerRepository = loggerRepository;
    }

    public String getLogConfigFile() {
        return logConfigFile;
    }

    public LoggerRepository getLoggerRepository() {
        return loggerRepository;
    }
}
