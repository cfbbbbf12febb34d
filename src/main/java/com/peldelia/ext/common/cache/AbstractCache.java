/*
 * Implements the cache operations over a map that the subclass supplies. On a miss, reads fall
 * through to an optional loader and store what it returns. put, putAll, remove and clear change
 * the local map first and then, when a cluster caller is set, ask it to run the same java.util.Map
 * method remotely under this cache's name. Key and value snapshots are copied while holding the
 * map's monitor.
 */
package com.peldelia.ext.common.cache;

import com.allavan.common.cache.CacheProperty;
import com.allavan.common.cache.ICache;
import com.allavan.common.cache.ICacheLoader;
import com.peldelia.ext.common.cache.cluster.IClusterCaller;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 缓存的基类：数据存放在子类给出的Map中，未命中时由加载器穿透加载.
 * 集群缓存把put、putAll、remove、clear通过集群调用者发给同一集群的其他缓存（通常是其他服务器的同名缓存）.
 */
public abstract class AbstractCache<K, V> implements ICache<K, V> {

	private static final long serialVersionUID = 4180723568564153407L;

	private CacheProperty cacheProperty;

	/**
	 * Loader and cluster caller are transient, so a deserialized cache has neither until they are
	 * set again.
	 */
	private transient ICacheLoader<K, V> cacheLoader;

	private transient IClusterCaller clusterCaller;

	protected AbstractCache(CacheProperty cacheProperty) {
		this.cacheProperty = cacheProperty;
	}

	/**
	 * 存放缓存数据的Map，由子类给出，需是线程安全的Map
	 * @return 缓存数据
	 */
	public abstract Map<K, V> getCacheMap();

	public String getCacheName() {
		return cacheProperty.getCacheName();
	}

	public CacheProperty getCacheConfig() {
		return cacheProperty;
	}

	public ICacheLoader<K, V> getCacheLoader() {
		return cacheLoader;
	}

	public void setCacheLoader(ICacheLoader<K, V> cacheLoader) {
		this.cacheLoader = cacheLoader;
	}

	/**
	 * 设置集群调用者，非集群缓存为null
	 */
	public void setClusterCaller(IClusterCaller clusterCaller) {
		this.clusterCaller = clusterCaller;
	}

	public int size() {
		return getCacheMap().size();
	}

	public boolean isEmpty() {
		return getCacheMap().isEmpty();
	}

	public boolean containsKey(Object key) {
		return getCacheMap().containsKey(key);
	}

	public boolean containsValue(Object value) {
		return getCacheMap().containsValue(value);
	}

	/**
	 * 未命中时由加载器加载，加载到的值放入缓存
	 */
	@SuppressWarnings("unchecked")
	public V get(Object key) {
		V value = getCacheMap().get(key);
		// A null from the map counts as a miss; a null from the loader is not stored, so the next
		// get for that key asks the loader again.
		if (value == null && cacheLoader != null) {
			value = cacheLoader.get(key);
			if (value != null) {
				getCacheMap().put((K) key, value);
			}
		}
		return value;
	}

	public void put(K key, V value) {
		getCacheMap().put(key, value);
		callCluster("put", new Class<?>[] { Object.class, Object.class }, new Object[] { key, value });
	}

	public void putAll(Map<K, V> t) {
		getCacheMap().putAll(t);
		// The remote call gets a HashMap copy of the argument rather than the caller's map.
		callCluster("putAll", new Class<?>[] { Map.class }, new Object[] { new HashMap<K, V>(t) });
	}

	public V remove(Object key) {
		V value = getCacheMap().remove(key);
		callCluster("remove", new Class<?>[] { Object.class }, new Object[] { key });
		return value;
	}

	public void clear() {
		getCacheMap().clear();
		callCluster("clear", new Class<?>[0], new Object[0]);
	}

	/**
	 * 集群缓存：在集群其他目标（缓存的数据Map）上执行同一Map方法
	 */
	private void callCluster(String methodName, Class<?>[] types, Object[] args) {
		if (clusterCaller != null) {
			try {
				// The method is resolved on the Map interface by name and parameter types; if the
				// two do not match, the failure is reported as IllegalStateException.
				clusterCaller.callRemoteMethod(clusterCaller.getClusterName(), getCacheName(),
						Map.class.getMethod(methodName, types), args);
			} catch (NoSuchMethodException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/**
	 * key的快照，遍历时其他线程可以修改缓存
	 */
	public Set<K> keySet() {
		Map<K, V> map = getCacheMap();
		// Holding the map's monitor while copying is what a map from Collections.synchronizedMap
		// requires for iterating it.
		synchronized (map) {
			return new HashSet<K>(map.keySet());
		}
	}

	/**
	 * 所有值的快照
	 * @return 所有值
	 */
	public List<V> getAllValues() {
		Map<K, V> map = getCacheMap();
		synchronized (map) {
			return new ArrayList<V>(map.values());
		}
	}
}
