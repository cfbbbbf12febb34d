/*
 * Static registry of SchedulerFacade instances in a ConcurrentHashMap, keyed by scheduler name
 * lower-cased on put, get and remove. A facade named "default" is added at class load. Lookups of
 * null or unknown names fall back to it, and removeSchedulerInstance refuses to remove it.
 */
package com.peldelia.common.schedule.impl;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 缓存SchedulerFacade实例的容器. 每个应用拥有多个scheduler; <br>
 */
public class SchedulerCache {
    /**
     * 缓存map.
     */
    private static Map<String, SchedulerFacade> scheldulerMap = new ConcurrentHashMap<String, SchedulerFacade>();
    /**
     * 默认的scheduler名称.
     */
    public final static String DEFAULT_SCHEDULER_NAME = "default";

    static {
        SchedulerFacade schelduler = new SchedulerFacade(DEFAULT_SCHEDULER_NAME);
        // The key is taken from getSchedulerName() without lower-casing, unlike
        // putSchedulerInstance. It still matches lookups because the name passed in is already
        // "default".
        scheldulerMap.put(schelduler.getSchedulerName(), schelduler);
    }

    /**
     * 根据schedulerName获取一个SchedulerFacade实例, 如果指定名称不存在, 则返回默认scheduler实例.
     * 
     * @param schedulerName scheduler名称
     * @return 单例的SchedulerFacade
     */
    public static SchedulerFacade getSchedulerInstance(String schedulerName) {
        // For example, "Main" is looked up as "main", and a miss returns the default facade.
        if (schedulerName != null) {
            schedulerName = schedulerName.toLowerCase();
        }
        SchedulerFacade scheduler = schedulerName == null ? null : scheldulerMap.get(schedulerName);
        if (scheduler == null) {
            scheduler = scheldulerMap.get(DEFAULT_SCHEDULER_NAME);
        }
        return scheduler;
    }

    /**
     * 根据schedulerName名称缓存一个scheduler实例.
     * 
     * @param schelduler SchedulerFacade实例
     */
    public static void putSchedulerInstance(SchedulerFacade schelduler) {
        // A null name is ignored. An existing entry with the same lower-cased name is replaced, so
        // a facade named "Default" replaces the default one.
        String schedulerName = schelduler.getSchedulerName();
        if (schedulerName != null) {
            schedulerName = schedulerName.toLowerCase();
        }
        if (schedulerName == null) {
            return;
        }
        scheldulerMap.put(schedulerName, schelduler);
    }

    /**
     * 根据schedulerName移除缓存的scheduler实例.
     * 
     * @param schedulerName scheduler名称
     */
    public static void removeSchedulerInstance(String schedulerName) {
        // trim() applies only to the default check, not to the removed key. " default " is
        // refused, while " main " removes the key " main ", not "main".
        if (schedulerName != null) {
            schedulerName = schedulerName.toLowerCase();
        }
        // 不允许移除默认的scheduler
        if (schedulerName == null || schedulerName.trim().equalsIgnoreCase(DEFAULT_SCHEDULER_NAME)) {
            return;
        }
        scheldulerMap.remove(schedulerName);
    }

    /**
     * 返回容器所有实例的名称.
     * 
     * @return key数组
     */
    public static String[] keys() {
        // Returns the lower-cased keys as a new array, including "default" unless that key has
        // been replaced by a facade under another casing.
        return scheldulerMap.keySet().toArray(new String[0]);
    }

}
