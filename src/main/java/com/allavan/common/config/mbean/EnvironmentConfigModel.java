/*
 * Serializable model holding a date-time format, a date format, a thread pool count and any
 * further string settings by key.
 */
package com.allavan.common.config.mbean;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * 系统环境配置模型（System模块的Default组）。
 */
public class EnvironmentConfigModel implements IConfigModel {

    private static final long serialVersionUID = 1L;

    private String dateTimeFormat;

    private String dateFormat;

    /**
     * Zero until set.
     */
    private int threadPoolCount;

    /**
     * Insertion-ordered, so otherKeySet lists keys in the order they were first put. Putting a key
     * again replaces its value without moving the key.
     */
    private Map<String, String> others = new LinkedHashMap<String, String>();

    public String getDateTimeFormat() {
        return dateTimeFormat;
    }

    public void setDateTimeFormat(String dateTimeFormat) {
        this.dateTimeFormat = dateTimeFormat;
    }

    public String getDateFormat() {
        return dateFormat;
    }

    public void setDateFormat(String dateFormat) {
        this.dateFormat = dateFormat;
    }

    public int getThreadPoolCount() {
        return threadPoolCount;
    }

    public void setThreadPoolCount(int threadPoolCount) {
        this.threadPoolCount = threadPoolCount;
    }

    public void put(String key, String value) {
        others.put(key, value);
    }

    public String get(String key) {
        return others.get(key);
    }

    /**
     * Returns the map's live key view, not a copy, so removing a key through it removes that
     * setting.
     */
    public Set<String> otherKeySet() {
        return others.keySet();
    }
}
