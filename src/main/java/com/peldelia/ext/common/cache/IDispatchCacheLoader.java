package com.peldelia.ext.common.cache;

import com.allavan.common.cache.ICache;
import com.allavan.common.cache.ICacheLoader;

import java.util.Map;
import java.util.Set;

/**
 * 自定义缓存加载器接口。根据一定的实现策略，自动分发给不同缓存加载器.
 *
 */
public interface IDispatchCacheLoader<K,V> extends ICacheLoader<K,V> {
	
	/**
	 * 设置加载器对应的cache.
	 * @param cache 需要加载的cache.
	 */
	public void setCache(ICache<K,V> cache);
	
	/**
	 * 返回所有的key.
	 * @return 所有的key
	 */
	public Set<K> keySet();
	
	/**
	 * 将MAP批量放入cache.
	 * @param data MAP结构
	 */
	public void putAll(Map<K,V> data);
	
}
