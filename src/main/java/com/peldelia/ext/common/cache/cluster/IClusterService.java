/*
 * Declares one cluster's service: start, stop and a started flag, its cluster name, and the caller
 * chosen for a cache configuration.
 */
package com.peldelia.ext.common.cache.cluster;

import com.allavan.common.cache.CacheProperty;

/**
 * 一个集群的服务：维护集群成员，在成员间传递调用.
 */
public interface IClusterService {

	public void start();

	public void stop();

	public boolean isStarted();

	public String getClusterName();

	public void setClusterName(String clusterName);

	/**
	 * 缓存使用的集群调用者，缓存不通过本服务集群时为null
	 */
	public IClusterCaller getClusterCaller(CacheProperty cacheConfig);
}
