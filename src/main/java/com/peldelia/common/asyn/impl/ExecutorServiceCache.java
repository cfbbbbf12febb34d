/*
 * Holds the one shared thread pool for asynchronous calls. init creates it, destory shuts it down
 * and clears the field, and getExecutorService returns null before init or after destory. The
 * field is volatile, so readers that take no lock still see the latest pool.
 */
package com.peldelia.common.asyn.impl;

import com.peldelia.ext.common.asyn.startup.EOSConfigSettings;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 异步调用的线程池，启动时建立，停止时关闭。
 */
public class ExecutorServiceCache {

    private static volatile ExecutorService executorService;

    private ExecutorServiceCache() {
    }

    /**
     * 按配置的线程池大小建立线程池，未配置（0）时为1。
     */
    public static synchronized void init() {
        // Math.max keeps the pool at one thread or more; for example, a configured 0 or -3 yields
        // one thread.
        executorService = Executors.newFixedThreadPool(Math.max(1, new EOSConfigSettings().getThreadPoolCount()));
    }

    public static synchronized void destory() {
        if (executorService != null) {
            // shutdown lets already submitted tasks finish but accepts no new ones.
            executorService.shutdown();
            executorService = null;
        }
    }

    public static ExecutorService getExecutorService() {
        return executorService;
    }
}
