/*
 * Callback that ServerLifecycleListenerManager calls on its timer thread for each server start or
 * stop it detects.
 */
package com.peldelia.ext.system.cluster;

/**
 * 域中服务器启动、停止的监听器。
 */
public interface IServerLifecycleListener {

    void handleEvent(ServerLifecycleEvent event);
}
