/*
 * Holds cache properties keyed by cache name in a HashMap. AppCacheConfigHandler fills it in
 * toModel and reads it in toModule, toLoad and start. keySet, values, getCacheProperties and
 * getCachePropertyMap return live views of the internal map, so changes through them reach the
 * model.
 */
package com.allavan.common.cache.mbean;

import com.allavan.common.cache.CacheProperty;
import com.allavan.common.config.mbean.IConfigModel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * <code>CacheConfigModel</code>缓存配置模型
 * 
 */
public class CacheConfigModel implements IConfigModel {
	private static final long serialVersionUID = 1454830948441076326L;

	// 内部缓存属性集合
	private Map<String, CacheProperty> cacheMap = new HashMap<String, CacheProperty>();

	public CacheProperty getCacheProperty(String cacheName) {
		return cacheMap.get(cacheName);
	}

	/**
	 * A null property or one with a null name is dropped without error. A second property with the
	 * same name replaces the first.
	 */
	public void putCacheProperty(CacheProperty cacheProperty) {
		if (cacheProperty != null) {
			String cacheName = cacheProperty.getCacheName();
			if (cacheName != null) {
				cacheMap.put(cacheName, cacheProperty);
			}
		}
	}

	public CacheProperty removeCacheProperty(String cacheName) {
		return cacheMap.remove(cacheName);
	}

	public Set<String> keySet() {
		return cacheMap.keySet();
	}

	public Collection<CacheProperty> values() {
		return cacheMap.values();
	}

	/**
	 * 获取用户配置的缓存
	 */
	public Collection<CacheProperty> getUserCacheProperties() {
		// A property whose systemCache is null counts as a user cache, just like false.
		Collection<CacheProperty> allprops = cacheMap.values();
		List<CacheProperty> userProps = new ArrayList<CacheProperty>();
		for (CacheProperty prop : allprops) {
			Boolean systemCache = prop.getSystemCache();
			boolean isSystemCache = false;
			if (systemCache != null) {
				isSystemCache = systemCache.booleanValue();
			}
			if (!isSystemCache) {
				userProps.add(prop);
			}
		}
		return userProps;
	}

	/**
	 * 获取所有缓存
	 */
	public Collection<CacheProperty> getCacheProperties() {
		return cacheMap.values();
	}

	public Map<String, CacheProperty> getCachePropertyMap() {
		return cacheMap;
	}

	/**
	 * A null map is ignored and the current map is kept. A non-null map is stored as given, not
	 * copied.
	 */
	public void setCachePropertyMap(Map<String, CacheProperty> map) {
		if (map != null) {
			this.cacheMap = map;
		}
	}

}
