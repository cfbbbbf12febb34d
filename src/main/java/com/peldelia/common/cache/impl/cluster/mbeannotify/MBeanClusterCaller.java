/*
 * Sends cache method calls to the members of one cluster through an MBeanClusterService, choosing
 * synchronous or asynchronous delivery per call and starting the service on first use.
 */
package com.peldelia.common.cache.impl.cluster.mbeannotify;

import com.peldelia.ext.common.cache.cluster.IClusterCaller;
import com.peldelia.ext.common.cache.cluster.IClusterService;
import com.peldelia.ext.system.cluster.Response;

import java.lang.reflect.Method;
import java.util.List;

public class MBeanClusterCaller implements IClusterCaller {

	private String clusterName;
	/**
	 * Defaults to asynchronous; MBeanClusterService.getClusterCaller sets it from the cache mode.
	 */
	private boolean syncCallMode = false;
	/**
	 * Passed unchanged as the timeout of every call made through the service.
	 */
	private long callTimeOut = 15000L;
	private MBeanClusterService clusterService;

	public MBeanClusterCaller(String clusterName) {
		this.clusterName = clusterName;
	}

	public long getCallTimeOut() {
		return this.callTimeOut;
	}

	public void setCallTimeOut(long callTimeOut) {
		this.callTimeOut = callTimeOut;
	}

	public boolean isSyncCallMode() {
		return this.syncCallMode;
	}

	public void setSyncCallMode(boolean syncCallMode) {
		this.syncCallMode = syncCallMode;
	}

	public List<Response> callRemoteMethod(String clusterName, String selfTargetName, Method method, Object[] args) {
		// Lazy start on the first call; start checks its started flag under the service's monitor,
		// so repeated calls do not rebuild the members.
		if (!clusterService.isStarted())
			clusterService.start();

		// getCacheMap 总是同步调用
		if (method.getName().equals("getCacheMap")) {
			// getCacheMap ignores syncCallMode, so a caller in async mode still waits for and
			// returns the members' responses.
			return clusterService.invokeCallMethodInCluster(true, callTimeOut, selfTargetName, method, args);
		}

		return clusterService.invokeCallMethodInCluster(syncCallMode, callTimeOut, selfTargetName, method, args);
	}

	public void setClusterService(MBeanClusterService clusterService) {
		this.clusterService = clusterService;
	}

	public String getClusterName() {
		return this.clusterName;
	}

	public void setClusterName(String clusterName) {
		this.clusterName = clusterName;
	}

	/**
	 * 开始
	 */
	public void start() {
		// Throws NullPointerException if no service has been set.
		this.clusterService.start();
	}

	public void setClusterService(IClusterService clusterService) {
		try {
			// A failed cast becomes IllegalArgumentException; a null argument passes the cast and
			// is stored.
			this.clusterService = (MBeanClusterService)clusterService;
		} catch (Exception e) {
			throw new IllegalArgumentException(
					"Only MBeanClusterService parameter will be accepted. " + clusterService);
		}
	}

	public IClusterService getClusterService() {
		return clusterService;
	}

}
