/*
 * Returns the cluster service factory whose getType matches the requested type, scanning a fixed
 * static array that holds one MBeanServiceFactory; an unmatched type gives null.
 */
package com.peldelia.ext.common.cache.cluster;

import com.peldelia.common.cache.impl.cluster.mbeannotify.MBeanServiceFactory;

/**
 * 按类型给出集群服务工厂；类型2为通过JMX通知的MBeanServiceFactory.
 */
public class ClusterServiceFactoryManager {

	private static final IClusterServiceFactory[] factories = { new MBeanServiceFactory() };

	private ClusterServiceFactoryManager() {
	}

	/**
	 * @param type 工厂类型
	 * @return 该类型的工厂，没有时为null
	 */
	public static IClusterServiceFactory getClusterServiceFactory(int type) {
		// The first match wins, so any later factory with the same type is never returned.
		for (IClusterServiceFactory factory : factories) {
			if (factory.getType() == type) {
				return factory;
			}
		}
		return null;
	}
}
