/*
 * Reads entries from the Default group of the System module in the system configuration, and
 * parses the thread pool size from them.
 */
package com.peldelia.ext.common.config;

import com.allavan.common.config.ConfigurationFactory;
import com.allavan.infra.config.Configuration;

/**
 * 读取系统配置（System模块的Default组）。
 */
public class EnvironmentConfigHelper {

    private EnvironmentConfigHelper() {
    }

    /**
     * 配置尚未注册或没有该项时为null。
     */
    public static String getSystemConfigValue(String key) {
        Configuration config = ConfigurationFactory.getSystemConfiguration();
        Configuration.Module module = config == null ? null : config.getModule("System");
        return module == null ? null : module.getConfigValue("Default", key);
    }

    /**
     * 线程池大小，未配置时为0。
     */
    public static int getThreadPoolCount() {
        try {
            // A missing entry (null), blank or non-numeric text all fall back to 0; whitespace is
            // trimmed first, so " 8 " gives 8.
            return Integer.parseInt(getSystemConfigValue("ThreadPoolCount").trim());
        } catch (Exception e) {
            return 0;
        }
    }
}
