package com.peldelia.ext.common.cache.cluster;

import com.allavan.common.cache.CacheProperty;

/**
 * 集群服务的工厂，每个集群一个服务.
 */
public interface IClusterServiceFactory {

	/**
	 * 工厂的类型，见ClusterServiceFactoryManager
	 */
	public int getType();

	/**
	 * 停止并丢弃所有集群服务
	 */
	public void destroyAll();

	/**
	 * 缓存配置对应的集群服务的键
	 */
	public String getServiceKey(CacheProperty cacheConfig);

	/**
	 * 集群的服务，没有时创建（不启动）
	 */
	public IClusterService getClusterService(String clusterName);

	/**
	 * 已创建的集群服务，没有时为null
	 */
	public IClusterService getExistedClusterService(String clusterName);
}
