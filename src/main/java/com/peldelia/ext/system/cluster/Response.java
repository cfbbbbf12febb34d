/*
 * Serializable holder for one target's reply to a cluster call, with where it came from (cluster,
 * target name, ip and port), whether it came from this JVM or from this server itself, and the
 * returned value. Only the value has a getter; the other fields are set through setters only.
 */
package com.peldelia.ext.system.cluster;

import java.io.Serializable;

/**
 * 集群中一个目标对一次调用的返回：所在集群、目标名、服务器地址和返回值（调用失败时为异常）。
 */
public class Response implements Serializable {

    private static final long serialVersionUID = 1L;

    private String cluster;

    private String targetName;

    private String ip;

    private int port;

    /**
     * 是否来自本JVM中的目标
     */
    private boolean local;

    private boolean self;

    /**
     * On a failed call this holds the exception, so a caller must check its type before using it
     * as a result.
     */
    private Object value;

    public void setCluster(String cluster) {
        this.cluster = cluster;
    }

    public void setTargetName(String targetName) {
        this.targetName = targetName;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public void setLocal(boolean local) {
        this.local = local;
    }

    public void setSelf(boolean self) {
        this.self = self;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }
}
