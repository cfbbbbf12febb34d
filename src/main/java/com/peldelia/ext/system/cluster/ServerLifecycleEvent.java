/*
 * Immutable event that names a domain server and whether it was seen starting (1) or stopping (2),
 * as built by ServerLifecycleListenerManager.
 */
package com.peldelia.ext.system.cluster;

/**
 * 域中服务器的启动或停止。
 */
public class ServerLifecycleEvent {

    private final String serverName;

    /**
     * 1为启动，2为停止
     */
    private final int eventType;

    public ServerLifecycleEvent(String serverName, int eventType) {
        this.serverName = serverName;
        this.eventType = eventType;
    }

    public String getServerName() {
        return serverName;
    }

    public int getEventType() {
        return eventType;
    }
}
