/*
 * Opens a JMX connector to a remote MBean server and returns its connection. The short form builds
 * an RMI service URL from host and port through JmxServiceUrlHelper and connects without
 * credentials. The long form merges the caller's environment, credentials and class loader into a
 * fresh map before connecting.
 */
package com.allavan.system.management;

import com.peldelia.ext.system.management.JmxServiceUrlHelper;

import java.util.HashMap;
import java.util.Map;

import javax.management.MBeanServerConnection;
import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;

/**
 * 连接远程服务器的MBeanServer。
 */
public class MBeanServerFactory {

    private MBeanServerFactory() {
    }

    public static String getCurrentJmxProtocol() {
        return "rmi";
    }

    public static MBeanServerConnection getMBeanServer(String ip, int port) throws Exception {
        return getMBeanServer(JmxServiceUrlHelper.buildServiceUrl(getCurrentJmxProtocol(), ip, port, null), null, null,
                null, null);
    }

    public static MBeanServerConnection getMBeanServer(String url, String user, String password, Map<String, ?> env,
                                                       ClassLoader classLoader) throws Exception {
        // A new map is filled so that the caller's env is not modified. Credentials and class
        // loader are put after env, so they override the same keys in env.
        Map<String, Object> environment = new HashMap<String, Object>();
        if (env != null) {
            environment.putAll(env);
        }
        // Credentials are set only when user is non-null; a null password is then sent as a null
        // element of the array.
        if (user != null) {
            environment.put(JMXConnector.CREDENTIALS, new String[] { user, password });
        }
        if (classLoader != null) {
            environment.put(JMXConnectorFactory.DEFAULT_CLASS_LOADER, classLoader);
        }
        // Connects at once, so an unreachable host or a malformed url surfaces as the declared
        // Exception. Only the connection is returned, not the connector.
        return JMXConnectorFactory.connect(new JMXServiceURL(url), environment).getMBeanServerConnection();
    }
}
