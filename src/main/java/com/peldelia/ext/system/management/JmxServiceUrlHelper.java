/*
 * Builds a JMX service URL from protocol, host, port and path, using the JNDI lookup form only for
 * rmi.
 */
package com.peldelia.ext.system.management;

/**
 * 构造JMX服务地址；rmi协议的地址为 service:jmx:rmi:///jndi/rmi://host:port/jmxrmi 。
 */
public class JmxServiceUrlHelper {

    private JmxServiceUrlHelper() {
    }

    public static String buildServiceUrl(String protocol, String host, int port, String path) {
        if (path == null) {
            path = "/jmxrmi";
        }
        if ("rmi".equals(protocol)) {
            return "service:jmx:rmi:///jndi/rmi://" + host + ":" + port + path;
        }
        return "service:jmx:" + protocol + "://" + host + ":" + port + path;
    }
}
