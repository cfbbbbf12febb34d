/*
 * Lifecycle callback; ApplicationStarter calls start in list order and stop in reverse order.
 */
package com.allavan.runtime.core;

/**
 * 应用启动和停止时被调用的监听器。
 */
public interface IRuntimeListener {

    void start(RuntimeEvent event);

    void stop(RuntimeEvent event);
}
