/*
 * Serializable bean holding the settings CacheFactory reads to build a cache: provider and loader
 * class names, isolation level, cluster and system flags, a nested cluster settings bean, and
 * free-form extra properties. Every field is set through a plain setter. newLocalCacheProperty
 * returns a ready local configuration.
 */
package com.allavan.common.cache;

import com.peldelia.common.cache.impl.HashMapCacheProvider;

import java.io.Serializable;
import java.util.Properties;

/**
 * 缓存配置：缓存名、提供者、加载器、隔离级别、是否集群、是否系统缓存、集群配置和其他配置项.
 */
public class CacheProperty implements Serializable {

	private static final long serialVersionUID = 7362209348556163081L;

	/**
	 * Key in the CacheFactory registry; a null or blank value is rejected there.
	 */
	private String cacheName;

	/**
	 * 缓存提供者类名，实现ICacheProvider
	 */
	private String cacheProvider;

	/**
	 * 缓存加载器类名，实现ICacheLoader
	 */
	private String cacheLoader;

	/**
	 * Free text; newLocalCacheProperty sets the value none.
	 */
	private String isolationLevel;

	/**
	 * A Boolean rather than a boolean, so it stays null when never set.
	 */
	private Boolean clustered;

	private Boolean systemCache;

	/**
	 * Null until set; nothing in this class creates one, newLocalCacheProperty included.
	 */
	private CacheClusterProperty clusterProperty;

	/**
	 * 配置中其余的配置项
	 */
	private Properties otherProperties = new Properties();

	public CacheProperty() {
	}

	public CacheProperty(String cacheName) {
		this.cacheName = cacheName;
	}

	/**
	 * 本地系统缓存的配置：HashMap提供者，不集群，不支持事务，没有加载器.
	 * @param cacheName 缓存名
	 * @return 缓存配置
	 */
	public static CacheProperty newLocalCacheProperty(String cacheName) {
		// No loader and no cluster bean are set, so CacheFactory.createCache skips preloading.
		// Clustering is explicitly off and the cache is marked as a system cache. Each call
		// returns a new object that the caller may change further.
		CacheProperty property = new CacheProperty(cacheName);
		property.setCacheProvider(HashMapCacheProvider.class.getName());
		property.setIsolationLevel("none");
		property.setClustered(false);
		property.setSystemCache(true);
		return property;
	}

	public String getCacheName() {
		return cacheName;
	}

	public void setCacheName(String cacheName) {
		this.cacheName = cacheName;
	}

	public String getCacheProvider() {
		return cacheProvider;
	}

	public void setCacheProvider(String cacheProvider) {
		this.cacheProvider = cacheProvider;
	}

	public String getCacheLoader() {
		return cacheLoader;
	}

	public void setCacheLoader(String cacheLoader) {
		this.cacheLoader = cacheLoader;
	}

	public String getIsolationLevel() {
		return isolationLevel;
	}

	public void setIsolationLevel(String isolationLevel) {
		this.isolationLevel = isolationLevel;
	}

	/**
	 * Returns the raw Boolean, possibly null, so a caller that unboxes it must check first.
	 */
	public Boolean getClustered() {
		return clustered;
	}

	public void setClustered(Boolean clustered) {
		this.clustered = clustered;
	}

	public Boolean getSystemCache() {
		return systemCache;
	}

	public void setSystemCache(Boolean systemCache) {
		this.systemCache = systemCache;
	}

	public CacheClusterProperty getClusterProperty() {
		return clusterProperty;
	}

	public void setClusterProperty(CacheClusterProperty clusterProperty) {
		this.clusterProperty = clusterProperty;
	}

	public Properties getOtherProperties() {
		return otherProperties;
	}

	/**
	 * Replaces the default empty Properties with the given object, which may be null, so readers
	 * cannot assume a non-null result after this call.
	 */
	public void setOtherProperties(Properties otherProperties) {
		this.otherProperties = otherProperties;
	}

	/**
	 * 集群缓存的配置.
	 */
	public static class CacheClusterProperty implements Serializable {

		private static final long serialVersionUID = -5178345107745226938L;

		/**
		 * 未设置集群名时使用的集群名
		 */
		private String clusterName = "DefaultCluster";

		/**
		 * 通知范围，2为集群
		 */
		private int notifyType;

		private String mcastAddr;

		/**
		 * 0表示未设置
		 */
		private int mcastPort;

		private String bindAddr;

		private int bindPort;

		public String getClusterName() {
			return clusterName;
		}

		/**
		 * Setting null replaces the default name; it does not restore it.
		 */
		public void setClusterName(String clusterName) {
			this.clusterName = clusterName;
		}

		public int getNotifyType() {
			return notifyType;
		}

		public void setNotifyType(int notifyType) {
			this.notifyType = notifyType;
		}

		public String getMcastAddr() {
			return mcastAddr;
		}

		public void setMcastAddr(String mcastAddr) {
			this.mcastAddr = mcastAddr;
		}

		/**
		 * Returns zero when the port was never set.
		 */
		public int getMcastPort() {
			return mcastPort;
		}

		public void setMcastPort(int mcastPort) {
			this.mcastPort = mcastPort;
		}

		public void setBindAddr(String bindAddr) {
			this.bindAddr = bindAddr;
		}

		public void setBindPort(int bindPort) {
			this.bindPort = bindPort;
		}
	}
}
