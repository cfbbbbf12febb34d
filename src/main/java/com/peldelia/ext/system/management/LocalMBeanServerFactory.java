/*
 * Returns the JVM's platform MBeanServer, which ManagementFactory gives as one instance for every
 * caller, so all MBeans registered through it share one server.
 */
package com.peldelia.ext.system.management;

import java.lang.management.ManagementFactory;

import javax.management.MBeanServer;

/**
 * 本JVM的MBeanServer。
 */
public class LocalMBeanServerFactory {

    private LocalMBeanServerFactory() {
    }

    public static MBeanServer getLocalMBeanServer() {
        return ManagementFactory.getPlatformMBeanServer();
    }
}
