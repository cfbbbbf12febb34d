/*
 * Static registry of log repositories keyed by configuration ID in a ConcurrentHashMap holding
 * ordinary references. put replaces any repository under the same ID, get returns null for an
 * unknown ID, and keySet is a live view of the IDs.
 */
package com.peldelia.ext.system.logging;

import com.allavan.system.logging.LogRepository;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 按配置ID登记的日志仓库，日志配置的MBean据此找出要重新配置的仓库。
 */
public class LogRepositoryWeakMap {

    private static final Map<String, LogRepository> repositories = new ConcurrentHashMap<String, LogRepository>();

    private LogRepositoryWeakMap() {
    }

    public static void put(String configID, LogRepository repository) {
        repositories.put(configID, repository);
    }

    public static Set<String> keySet() {
        return repositories.keySet();
    }

    public static LogRepository get(String configID) {
        return repositories.get(configID);
    }
}
