/*
 * Keeps the single process-wide registry of caches by name and builds caches from CacheProperty
 * settings. createCache loads the provider class, builds the cache, and optionally attaches a
 * loader and copies its preLoad map in. For clustered settings it registers the cache's map as a
 * cluster target and starts a caller. Only after all of that is the cache stored. findCache
 * creates caches on demand from parsed configuration, and the destroy methods remove entries.
 * Every public method synchronizes on the one instance, so creation, lookup and removal never
 * interleave.
 */
package com.allavan.common.cache;

import com.allavan.system.utility.ClassUtil;
import com.allavan.system.utility.StringUtil;
import com.peldelia.common.cache.impl.CacheConfigParser;
import com.peldelia.common.cache.impl.cluster.mbeannotify.MBeanServiceFactory;
import com.peldelia.ext.common.cache.AbstractCache;
import com.peldelia.ext.common.cache.CacheHelper;
import com.peldelia.ext.common.cache.ExceptionConstant;
import com.peldelia.ext.common.cache.ICacheProvider;
import com.peldelia.ext.common.cache.IDispatchCacheLoader;
import com.peldelia.ext.common.cache.cluster.ClusterServiceFactoryManager;
import com.peldelia.ext.common.cache.cluster.IClusterCaller;
import com.peldelia.ext.common.cache.cluster.IClusterServiceFactory;
import com.peldelia.ext.common.cache.cluster.LocalClusterTargetRegistry;

import java.util.HashMap;
import java.util.Map;

/**
 * 缓存工厂：按名称登记缓存；创建缓存时由配置指定的提供者构建缓存，再由配置指定的加载器预加载；
 * 集群缓存随后登记为其集群的目标，并得到启动了的集群调用者.
 */
@SuppressWarnings({ "rawtypes", "unchecked" })
public class CacheFactory {

	// Created eagerly when the class loads; the private constructor keeps it the only instance.
	private static final CacheFactory instance = new CacheFactory();

	/**
	 * 已创建的缓存，按缓存名
	 */
	private final Map<String, ICache> caches = new HashMap<String, ICache>();

	private CacheFactory() {
	}

	public static CacheFactory getInstance() {
		return instance;
	}

	/**
	 * 创建缓存并预加载；名称已存在时抛出错误码为13100050的异常，已有的缓存不变.
	 * @param property 缓存配置
	 * @return 创建的缓存
	 */
	public synchronized ICache createCache(CacheProperty property) {
		String cacheName = property.getCacheName();
		// Null and blank names are rejected before the duplicate check and before any class is
		// loaded.
		if (StringUtil.isNullOrBlank(cacheName)) {
			throw new CacheRuntimeException(ExceptionConstant.CACHE_13100008, "cache name is empty");
		}
		if (caches.containsKey(cacheName)) {
			throw new CacheRuntimeException(ExceptionConstant.CACHE_13100050, "cache {0} exists already",
					new Object[] { cacheName });
		}
		// Any failure to load or instantiate the provider class becomes CacheRuntimeException with
		// the provider error code. A class that loads but is not an ICacheProvider fails the cast
		// with ClassCastException instead.
		ICacheProvider provider = (ICacheProvider) newInstance(property.getCacheProvider(),
				ExceptionConstant.CACHE_13100030, cacheName);
		ICache cache = provider.buildCache(property);
		if (StringUtil.isNotNullAndBlank(property.getCacheLoader())) {
			ICacheLoader loader = (ICacheLoader) newInstance(property.getCacheLoader(),
					ExceptionConstant.CACHE_13100060, cacheName);
			// A dispatch loader receives the cache before preLoad runs.
			if (loader instanceof IDispatchCacheLoader) {
				((IDispatchCacheLoader) loader).setCache(cache);
			}
			((AbstractCache) cache).setCacheLoader(loader);
			Map data = loader.preLoad();
			// A null preload result is allowed and leaves the cache without preloaded entries.
			if (data != null) {
				cache.putAll(data);
			}
		}
		if (CacheHelper.isClustered(property)) {
			IClusterServiceFactory factory = ClusterServiceFactoryManager
					.getClusterServiceFactory(MBeanServiceFactory.MBEAN_SERVICE_TYPE);
			IClusterCaller caller = factory.getClusterService(factory.getServiceKey(property)).getClusterCaller(property);
			// Without a caller from the cluster service, the cache is still created and stored,
			// just without cluster registration.
			if (caller != null) {
				LocalClusterTargetRegistry.getInstance().registerClusterTarget(caller.getClusterName(), cacheName,
						((AbstractCache) cache).getCacheMap());
				((AbstractCache) cache).setClusterCaller(caller);
				// The caller is started only after the cache map is registered as a target and the
				// caller is set on the cache.
				caller.start();
			}
		}
		// Storing last means any exception above leaves nothing registered, so a later createCache
		// or findCache with the same name can try again.
		caches.put(cacheName, cache);
		return cache;
	}

	/**
	 * 按名称查找缓存；未创建而在缓存配置中有描述的缓存，此时创建.
	 * @param cacheName 缓存名
	 * @return 缓存，不存在时为null
	 */
	public synchronized ICache findCache(String cacheName) {
		ICache cache = caches.get(cacheName);
		// A null name returns null without consulting configuration. A name missing from both the
		// map and the configuration also yields null.
		if (cache == null && cacheName != null) {
			CacheProperty property = CacheConfigParser.getInstance().getCacheProperty(cacheName);
			if (property != null) {
				// Re-entering the synchronized createCache on the same thread is allowed, and its
				// duplicate check passes because the name is not yet in the map.
				cache = createCache(property);
			}
		}
		return cache;
	}

	public synchronized void destroyCache(String cacheName) {
		// An unknown name is a no-op. Only a clustered cache has its target removed from the local
		// registry, keyed by the cluster name in the cache's own configuration.
		ICache cache = caches.remove(cacheName);
		if (cache != null && CacheHelper.isClustered(cache.getCacheConfig())) {
			LocalClusterTargetRegistry.getInstance().unregisterClusterTarget(
					CacheHelper.getClusterName(cache.getCacheConfig()), cacheName);
		}
	}

	/**
	 * 销毁所有缓存，停止集群服务
	 */
	public synchronized void destroyCache() {
		// Iterates over a copied key array because destroyCache(name) removes entries from caches;
		// iterating the live key set would throw ConcurrentModificationException.
		for (String cacheName : caches.keySet().toArray(new String[0])) {
			destroyCache(cacheName);
		}
		// Cluster services are destroyed only after every cache has been removed.
		ClusterServiceFactoryManager.getClusterServiceFactory(MBeanServiceFactory.MBEAN_SERVICE_TYPE).destroyAll();
	}

	// Uses the current thread's context class loader and the class's no-argument constructor.
	// Every exception is rethrown as CacheRuntimeException with the given error code and the class
	// and cache names as arguments. For example, an unloadable loader class for cache orders
	// yields the loader error code with the class name and orders.
	private static Object newInstance(String className, String errorCode, String cacheName) {
		try {
			return ClassUtil.getClass(Thread.currentThread().getContextClassLoader(), className).newInstance();
		} catch (Exception e) {
			throw new CacheRuntimeException(errorCode, "cannot create {0} for cache {1}",
					new Object[] { className, cacheName }, e);
		}
	}
}
