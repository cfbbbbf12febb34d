/*
 * Serializable description of a method call to run across a cluster: the cluster and target names,
 * the sending server, a sync flag, the arguments, and the method reduced to a ClusterMethod of
 * declaring class, name and parameter types. Each instance starts with a random UUID as its id,
 * which setMessageID can overwrite.
 */
package com.peldelia.common.cache.impl.cluster.mbeannotify;

import java.io.Serializable;
import java.lang.reflect.Method;
import java.util.UUID;

public class ClusterMessage implements Serializable{
	private static final long serialVersionUID = 1L;

	private String serverName;
	private String clusterName;
	private String selfTargetName;
	private ClusterMethod method;
	private Object[] args;
	private String messageID;
	private boolean isSync = false;
	
	public ClusterMessage() {
		//默认生产随机的ID， 用于UUID进行区分
		messageID = UUID.randomUUID().toString();
	}
	
	public ClusterMessage(String serverName, boolean isSync, String clusterName,
			String selfTargetName, Method method, Object[] args) {
		// Runs the no-arg constructor, so this form also gets a fresh random id.
		this();
		this.serverName = serverName;
		this.isSync = isSync;
		this.clusterName = clusterName;
		this.selfTargetName = selfTargetName;
		setMethod(method);
		this.args = args;
	}

	public Object[] getArgs() {
		return args;
	}
	
	public void setArgs(Object[] args) {
		this.args = args;
	}
	
	public String getClusterName() {
		return clusterName;
	}
	public void setClusterName(String clusterName) {
		this.clusterName = clusterName;
	}
	public String getMessageID() {
		return messageID;
	}
	public void setMessageID(String messageID) {
		this.messageID = messageID;
	}
	public ClusterMethod getMethod() {
		return method;
	}
	/**
	 * Requires a non-null Method. Only its declaring class, name and parameter types are kept, as
	 * a ClusterMethod.
	 */
	public void setMethod(Method method) {
		this.method = new ClusterMethod(method.getDeclaringClass(), method.getName(), method.getParameterTypes());
	}
	public String getSelfTargetName() {
		return selfTargetName;
	}
	public void setSelfTargetName(String selfTargetName) {
		this.selfTargetName = selfTargetName;
	}
	public boolean isSync() {
		return isSync;
	}
	public void setSync(boolean isSync) {
		this.isSync = isSync;
	}
	public String getServerName() {
		return serverName;
	}
	public void setServerName(String serverName) {
		this.serverName = serverName;
	}
	
	/**
	 * Needs method to have been set, since it reads the method name.
	 */
	public String toString()
	{
		return "MSG[" + this.method.getMethodName() + "]_" + this.clusterName + ":" + this.serverName;
	}
	
}
