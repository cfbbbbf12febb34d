/*
 * Holds transaction managers in a static, thread-safe map keyed by name, so one part of the
 * program can register a manager with put and another can look it up with get; a later put under
 * the same name replaces the earlier manager.
 */
package com.peldelia.ext.common.transaction;

import com.allavan.common.transaction.ITransactionManager;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 按名字缓存的事务管理器。
 */
public class TransactionManagerCacher {

    private static final Map<String, ITransactionManager> managers = new ConcurrentHashMap<String, ITransactionManager>();

    private TransactionManagerCacher() {
    }

    public static void put(String name, ITransactionManager manager) {
        managers.put(name, manager);
    }

    public static ITransactionManager get(String name) {
        // Returns null when no manager was put under this name; a null name throws
        // NullPointerException, as ConcurrentHashMap does.
        return managers.get(name);
    }
}
