/*
 * Global holder of the current DefaultSynchronizationManager, starting with an empty one.
 * setSynchronizationManager swaps it for all later readers, and the volatile field makes the new
 * reference visible to other threads at once.
 */
package com.peldelia.common.connection.impl;

import com.peldelia.common.connection.impl.synchronization.DefaultSynchronizationManager;

/**
 * 当前的同步管理器，包装的JDBC对象每次调用时取用；开始时是空的管理器。
 */
public class SynchronizationManagers {

    private static volatile DefaultSynchronizationManager synchronizationManager = new DefaultSynchronizationManager();

    public static DefaultSynchronizationManager getSynchronizationManager() {
        return synchronizationManager;
    }

    public static void setSynchronizationManager(DefaultSynchronizationManager manager) {
        synchronizationManager = manager;
    }
}
