/*
 * Looks up a cluster notification MBean on remote JMX servers and returns typed proxies to it. The
 * single lookup connects by IP and admin port and builds a name template from the app name. It
 * then resolves one matching name and proxies it. The list lookups connect either by JMX URL with
 * credentials or by IP and admin port, then share a private method that resolves every matching
 * name and proxies each. Every failure to connect or resolve names yields null rather than an
 * exception.
 */
package com.peldelia.common.cache.impl.cluster.mbeannotify;

import com.allavan.system.management.MBeanServerAccessor;
import com.allavan.system.management.MBeanServerFactory;
import com.allavan.system.management.ObjectNameFactory;

import java.util.ArrayList;
import java.util.List;

import javax.management.MBeanServerConnection;
import javax.management.ObjectName;

public class ClusterMBeanHelper {
    
    /**
     * Key property value used in both the single and the list name templates, so both lookups
     * target the same MBean.
     */
    private static final String CLUSTER_NOTIFY_MBEAN_NAME = "ClusterNotifierMBean";
    
    /**
     * 根据目标的IP地址和Admin端口，获取MBeanServer连接，
     * 然后找到刷新使用的MBean。如果无法连接，或者无法返回MBean，
     * 则返回null。
     * @param ip  目标应用服务器IP
     * @param port  目标应用服务器admin端口
     * @param appName  目标应用
     * @return 刷新使用的MBean代理，失败时为null
     */
    public static ClusterMessageConsumerMBean retrievMBean(String ip, int port, String appName) {
        MBeanServerConnection mbsc = null;
        try {
            // Any Throwable here, including errors, is caught, so an unreachable server becomes a
            // null result.
            mbsc = MBeanServerFactory.getMBeanServer(ip, port);
        } catch (Throwable e) {
            return null;
        }
        
        ObjectName objectNameTemplate = 
            ObjectNameFactory.buildObjectName("management", 
                appName, CLUSTER_NOTIFY_MBEAN_NAME);
        ObjectName objectName = null;
        try {
            objectName = ObjectNameFactory.findObjectName(mbsc, objectNameTemplate);
        } catch (Throwable e) {
            return null;
        }
        
        // An empty result from the name lookup is handled like a failure, so callers see null
        // whether the MBean is absent or the lookup threw.
        if (objectName == null) {
            return null;
        }
        
        try {
            return (ClusterMessageConsumerMBean) MBeanServerAccessor.newProxyInstance(mbsc, objectName,
                ClusterMessageConsumerMBean.class);
        } catch (Throwable e) {
            return null;
        }
    }
    
    /**
     * 通过JMX URL及用户名、密码获取所有ClusterNotifyMBean的代理实例。
     * @param jmxUrl
     * @param username
     * @param password
     * @return MBean代理列表，失败时为null
     */
    public static List<ClusterMessageConsumerMBean> retrievMBeans(String jmxUrl, String username, String password) {
        MBeanServerConnection mbsc = null;
        try {
            mbsc = MBeanServerFactory.getMBeanServer(jmxUrl, username, password, null, null);
        } catch (Throwable e) {
            return null;
        }
        // The connection is handed to the shared list method, so both public list overloads return
        // the same way once connected.
        return retrievMBeans(mbsc);
    }
    
    /**
     * 通过IP地址和Admin端口获取所有ClusterNotifyMBean的代理实例。
     * @param ip
     * @param adminPort
     * @return MBean代理列表，失败时为null
     */
    public static List<ClusterMessageConsumerMBean> retrievMBeans(String ip, int adminPort) {
        MBeanServerConnection mbsc = null;
        try {
            mbsc = MBeanServerFactory.getMBeanServer(ip, adminPort);
        } catch (Throwable e) {
            return null;
        }
        return retrievMBeans(mbsc);
    }
    
    /**
     * 使用MBeanServerConnection获取ClusterNotifyMBean的代理实例。
     * @param mbconn
     * @return MBean代理列表，未找到或失败时为null
     */
    private static List<ClusterMessageConsumerMBean> retrievMBeans(MBeanServerConnection mbconn) {
        ObjectName objectNameTemplate = 
            ObjectNameFactory.buildObjectName("management", 
                null, CLUSTER_NOTIFY_MBEAN_NAME, true);
        ObjectName[] objectNames = null;
        try {
            objectNames = ObjectNameFactory.findObjectNames(mbconn, objectNameTemplate);
        } catch (Throwable e) {
            return null;
        }
        
        // No matching names gives null, not an empty list, so callers must null-check.
        if (objectNames == null || objectNames.length == 0) {
            return null;
        }
        
        List<ClusterMessageConsumerMBean> mbeans = new ArrayList<ClusterMessageConsumerMBean>();
        for (int i = 0; i < objectNames.length; i++) {
            try {
                ClusterMessageConsumerMBean mbean = (ClusterMessageConsumerMBean) 
                    MBeanServerAccessor.newProxyInstance(mbconn, objectNames[i],
                    ClusterMessageConsumerMBean.class);
                mbeans.add(mbean);
            } catch (Throwable e) {
                // 无法创建代理的MBean直接跳过
            }
        }
        // This can be empty but non-null when every proxy creation failed, since failed entries
        // are skipped instead of aborting the list.
        return mbeans;
    }
    
}
