/*
 * Serializable value object for one domain member: its network address, JMX admin port and
 * credentials, and its role flags. DomainManager fills it from configuration or from
 * ServerContext; it has no logic beyond getters and setters.
 */
package com.allavan.internal.system.domain;

import java.io.Serializable;

/**
 * 域中的一个服务器。
 */
public class ServerModel implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name;

    private String ip;

    /**
     * 0 until set; DomainManager parses it from AdminPort or copies ServerContext's JMX port.
     */
    private int adminPort;

    private String jmxUsername;

    /**
     * Holds the value after DomainManager has decrypted any {3DES} form, and it is part of the
     * serialized state.
     */
    private String jmxPassword;

    /**
     * Defaults to true, so a model built without setActive counts as active, as DomainManager's
     * fallback for the current server does.
     */
    private boolean active = true;

    private boolean adminServer;

    private String groupName;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public int getAdminPort() {
        return adminPort;
    }

    public void setAdminPort(int adminPort) {
        this.adminPort = adminPort;
    }

    public String getJmxUsername() {
        return jmxUsername;
    }

    public void setJmxUsername(String jmxUsername) {
        this.jmxUsername = jmxUsername;
    }

    public String getJmxPassword() {
        return jmxPassword;
    }

    public void setJmxPassword(String jmxPassword) {
        this.jmxPassword = jmxPassword;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean isAdminServer() {
        return adminServer;
    }

    public void setAdminServer(boolean adminServer) {
        this.adminServer = adminServer;
    }

    /**
     * 服务器所在的集群组，不在集群中时为null。
     */
    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }
}
