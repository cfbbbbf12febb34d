/*
 * Serializable record of a method's declaring class, name and parameter types, so a method can be
 * identified after being sent to another server. Class objects serialize by name, so the receiving
 * side must be able to load the same classes.
 */
package com.peldelia.common.cache.impl.cluster.mbeannotify;

import java.io.Serializable;

/**
 * 可序列化的方法描述：声明类、方法名和参数类型，随集群消息传给其他服务器.
 */
public class ClusterMethod implements Serializable {

	private static final long serialVersionUID = 1L;

	private Class<?> declaringClass;

	private String name;

	private Class<?>[] types;

	public ClusterMethod(Class<?> declaringClass, String name, Class<?>[] types) {
		this.declaringClass = declaringClass;
		this.name = name;
		this.types = types;
	}

	public String getMethodName() {
		return name;
	}

	public Class<?>[] getParameterTypes() {
		return types;
	}
}
