/*
 * Keeps per-cache settings in one shared in-memory map keyed by cache name, filled from a
 * configuration handler and optionally written back through it. A handler must be set first:
 * setCacheConfigFile and setCacheConfig also reload the map at once, while
 * setAppCacheConfigHandler needs a later loadConfig call. Lookups and direct puts touch only the
 * map, while the save methods also reload the stored model, change one entry and save it.
 */
package com.peldelia.common.cache.impl;

import com.allavan.common.cache.CacheProperty;
import com.allavan.common.cache.mbean.AppCacheConfigHandler;
import com.allavan.common.cache.mbean.CacheConfigModel;
import com.allavan.infra.config.Configuration;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

public class CacheConfigParser {
    /**
     * Replaced wholesale by loadConfig and edited by the put, remove, unload and save methods.
     */
    protected Map<String, CacheProperty> lm_CachePropertyCache = new HashMap<String, CacheProperty>();
    private static CacheConfigParser instance;
    private AppCacheConfigHandler handler;

    private CacheConfigParser() {
    }

    /**
     * Synchronized so that concurrent first calls create only one lazily built instance.
     */
    public synchronized static CacheConfigParser getInstance() {
        if (instance == null) {
            instance = new CacheConfigParser();
        }
        return instance;
    }

    public String[] getCacheNames() {
        return lm_CachePropertyCache.keySet().toArray(new String[0]);
    }

    /**
     * Returns null both when the cache is unknown and when it has no extra properties, so callers
     * cannot tell these cases from a missing property.
     */
    public String getCacheProperty(String as_CacheName, String as_PropertyName) {
        CacheProperty cacheMapProperty = lm_CachePropertyCache.get(as_CacheName);
        if (cacheMapProperty == null) {
            return null;
        }
        Properties prop = cacheMapProperty.getOtherProperties();
        if (prop == null) {
            return null;
        }
        return prop.getProperty(as_PropertyName, null);
    }

    public CacheProperty getCacheProperty(String as_CacheName) {
        return lm_CachePropertyCache.get(as_CacheName);
    }

    public void putCacheProperty(String as_CacheName,
			CacheProperty cachePorp) {
    	lm_CachePropertyCache.put(as_CacheName, cachePorp);
    }

    public CacheProperty removeCacheProperty(String as_CacheName) {
        return lm_CachePropertyCache.remove(as_CacheName);
    }

    public boolean containsCacheConfig(String as_CacheName) {
        return lm_CachePropertyCache.containsKey(as_CacheName);
    }

    public void unload() {
    	lm_CachePropertyCache.clear();
    }

    public void unload(String cacheName) {
    	lm_CachePropertyCache.remove(cacheName);
    }

	public void setCacheConfigFile(String cacheConfigFile) {
		if(cacheConfigFile == null){
			return;
		}
		// The handler takes an array, so the single file's configuration is wrapped in a
		// one-element array.
		Configuration cacheConfigs[] = {Configuration.initConfiguration(cacheConfigFile)};  
		handler = new AppCacheConfigHandler(cacheConfigs);
		loadConfig();
	}

	public void setCacheConfig(Configuration[] configurations) {
		if(configurations == null){
			return;
		}
		handler = new AppCacheConfigHandler(configurations);
		loadConfig();
	}
    
	public void setAppCacheConfigHandler(AppCacheConfigHandler cacheHandler){
		if(cacheHandler == null){
			return;
		}
		handler = cacheHandler;
	}

	/**
	 * Does nothing without a handler. Clearing first drops caches no longer in the source, and
	 * also any entry added only through putCacheProperty.
	 */
	public void loadConfig(){
		if(handler != null){
			CacheConfigModel model = handler.doLoad();
			lm_CachePropertyCache.clear();
			Iterator<String> it = model.keySet().iterator();
			while(it.hasNext()){
				String cache = it.next();
				lm_CachePropertyCache.put(cache, model.getCacheProperty(cache));
			}
		}
	}
	
	/**
	 * Without a handler even the map stays unchanged. The stored model gets no name argument, so
	 * as_CacheName only keys the in-memory map.
	 */
	public void updateAndSaveConfigFile(String as_CacheName,
			CacheProperty cacheProperties){
		if(handler != null){
			lm_CachePropertyCache.put(as_CacheName, cacheProperties);
			CacheConfigModel model = handler.doLoad();
			model.putCacheProperty(cacheProperties);
			handler.doSave(model);
		}
	}
	
    /**
     * Like updateAndSaveConfigFile, this is a no-op without a handler and reloads the model before
     * saving it.
     */
    public void removeAndSaveConfigFile(String as_CacheName){
    	if(handler != null){
    		lm_CachePropertyCache.remove(as_CacheName);
    		CacheConfigModel model = handler.doLoad();
    		model.removeCacheProperty(as_CacheName);
    		handler.doSave(model);
    	}
    }

}
