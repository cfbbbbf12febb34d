/*
 * Process-wide singleton describing the running server for a standalone start. The name and JMX
 * port are mutable and are set once by ApplicationStarter.start. Every other getter returns a
 * fixed value, so code asking about an application server, a JNDI port or an admin server gets the
 * standalone answer. DomainManager reads it to build the current server when the domain does not
 * list it.
 */
package com.allavan.system;

import java.io.Serializable;

/**
 * 当前服务器的信息；单机启动时没有应用服务器类型，也没有管理服务器。
 */
public class ServerContext implements Serializable {

    private static final long serialVersionUID = 1L;

    private static ServerContext instance = new ServerContext();

    private String serverName;

    /**
     * 0 until ApplicationStarter sets it from JmxPort.
     */
    private int adminPort;

    public static ServerContext getInstance() {
        return instance;
    }

    /**
     * 本服务器的IP，单机启动时只在本机地址上。
     */
    public String getLocalIP() {
        // ApplicationStarter binds the JMX registry and connector to this address.
        return "127.0.0.1";
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    /**
     * 本服务器的JMX端口。
     */
    public int getAdminPort() {
        return adminPort;
    }

    public void setAdminPort(int adminPort) {
        this.adminPort = adminPort;
    }

    /**
     * 应用服务器的JNDI端口，单机启动时没有。
     */
    public int getJndiPort() {
        return 0;
    }

    /**
     * 应用服务器类型，单机启动时为null。
     */
    public String getAppServerType() {
        return null;
    }

    /**
     * 启动模式，1为单机。
     */
    public int getStartupMode() {
        return 1;
    }

    /**
     * 管理服务器IP，未部署时为null。
     */
    public String getAdminServerIP() {
        return null;
    }

    public int getAdminServerPort() {
        return 0;
    }
}
