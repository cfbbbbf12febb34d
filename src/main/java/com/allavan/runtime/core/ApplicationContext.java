/*
 * Process-wide singleton holding the application name and the absolute configuration directory.
 * Both are null until ApplicationStarter.start sets them from the Server module and the directory
 * it was given.
 */
package com.allavan.runtime.core;

/**
 * 当前应用的名称和配置目录。
 */
public class ApplicationContext {

    private static ApplicationContext instance = new ApplicationContext();

    private String appName;

    private String applicationConfigPath;

    public static ApplicationContext getInstance() {
        return instance;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getApplicationConfigPath() {
        return applicationConfigPath;
    }

    public void setApplicationConfigPath(String applicationConfigPath) {
        this.applicationConfigPath = applicationConfigPath;
    }
}
