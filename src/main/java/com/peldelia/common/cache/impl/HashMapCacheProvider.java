/*
 * Cache provider of type HashMap that builds in-memory caches, reports no transaction support and
 * priority 2. Each buildCache call returns a separate HashMapCache with its own empty map.
 * HashMapCache only supplies that map and its type name to AbstractCache.
 */
package com.peldelia.common.cache.impl;

import com.allavan.common.cache.CacheProperty;
import com.allavan.common.cache.ICache;
import com.peldelia.ext.common.cache.AbstractCache;
import com.peldelia.ext.common.cache.ICacheProvider;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * 以同步的HashMap存放数据的缓存提供者，不支持事务.
 */
public class HashMapCacheProvider implements ICacheProvider {

	private static final String TYPE = "HashMap";

	public ICache<?, ?> buildCache(CacheProperty property) {
		return new HashMapCache(property);
	}

	public String getType() {
		return TYPE;
	}

	public boolean isTransactionSupported() {
		return false;
	}

	public int getPriority() {
		return 2;
	}

	private static class HashMapCache extends AbstractCache<Object, Object> {

		private static final long serialVersionUID = -1520496655262914622L;

		/**
		 * synchronizedMap makes single calls atomic, but iterating the map or its views still
		 * requires the caller to lock on the map itself.
		 */
		private final Map<Object, Object> cacheMap = Collections.synchronizedMap(new HashMap<Object, Object>());

		HashMapCache(CacheProperty property) {
			super(property);
		}

		public Map<Object, Object> getCacheMap() {
			return cacheMap;
		}

		public String getCacheType() {
			return TYPE;
		}
	}
}
