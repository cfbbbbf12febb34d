/*
 * Builds JMX ObjectNames in the fixed allavan domain from a type key, optional app and
 * contribution keys, and a name key. It also looks registered names up on a connection. The
 * pattern variant turns a built name into a wildcard query that also matches names carrying extra
 * keys. findObjectName and findObjectNames can then run that query with queryNames.
 */
package com.allavan.system.management;

import java.util.Hashtable;
import java.util.Set;

import javax.management.MBeanServerConnection;
import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;

/**
 * 构造和查找MBean的ObjectName：allavan:type=类型,app=应用[,contribution=构件],name=名称 。
 */
public class ObjectNameFactory {

    private static final String DOMAIN = "allavan";

    private ObjectNameFactory() {
    }

    public static ObjectName buildObjectName(String type, String appName, String contributionName, String name) {
        // Key order in the table does not matter, because ObjectName's canonical form sorts keys;
        // equal inputs therefore give equal names.
        Hashtable<String, String> keys = new Hashtable<String, String>();
        keys.put("type", type);
        // A null app or contribution is left out rather than stored. A null type or name makes
        // Hashtable.put throw NullPointerException.
        if (appName != null) {
            keys.put("app", appName);
        }
        if (contributionName != null) {
            keys.put("contribution", contributionName);
        }
        keys.put("name", name);
        try {
            return new ObjectName(DOMAIN, keys);
        } catch (MalformedObjectNameException e) {
            // A value that ObjectName rejects, such as one containing an unquoted comma or equals
            // sign, becomes an unchecked IllegalArgumentException.
            throw new IllegalArgumentException(e);
        }
    }

    public static ObjectName buildObjectName(String type, String appName, String name) {
        return buildObjectName(type, appName, null, name);
    }

    /**
     * pattern为true时，得到与其余键无关的查询模板。
     */
    public static ObjectName buildObjectName(String type, String appName, String name, boolean pattern) {
        ObjectName objectName = buildObjectName(type, appName, null, name);
        if (!pattern) {
            return objectName;
        }
        try {
            // Appending ",*" to the canonical form makes a property-list pattern. For example,
            // allavan:app=a,name=n,type=t,* also matches the same name with a contribution key
            // added.
            return new ObjectName(objectName.getCanonicalName() + ",*");
        } catch (MalformedObjectNameException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * 第一个与模板相符的已注册名称，没有时为null。
     */
    public static ObjectName findObjectName(MBeanServerConnection connection, ObjectName template) throws Exception {
        ObjectName[] names = findObjectNames(connection, template);
        // queryNames returns an unordered set, so "first" is whichever element the array happens
        // to hold at index 0.
        return names.length == 0 ? null : names[0];
    }

    public static ObjectName[] findObjectNames(MBeanServerConnection connection, ObjectName template) throws Exception {
        Set<ObjectName> names = connection.queryNames(template, null);
        return names.toArray(new ObjectName[0]);
    }
}
