/*
 * Creates a typed client-side proxy with JMX.newMBeanProxy. Calls on the proxy become attribute
 * reads and operation invocations on the named MBean over the given connection. The proxy is
 * returned as Object, so callers cast it to mbeanInterface.
 */
package com.allavan.system.management;

import javax.management.JMX;
import javax.management.MBeanServerConnection;
import javax.management.ObjectName;

/**
 * 远程MBean的代理。
 */
public class MBeanServerAccessor {

    private MBeanServerAccessor() {
    }

    public static Object newProxyInstance(MBeanServerConnection connection, ObjectName objectName, Class<?> mbeanInterface) {
        return JMX.newMBeanProxy(connection, objectName, mbeanInterface);
    }
}
