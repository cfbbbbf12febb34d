/*
 * Keeps one MBeanClusterService per cluster name, creating it on first request through
 * getClusterService, and stops and drops all of them in destroyAll.
 */
package com.peldelia.common.cache.impl.cluster.mbeannotify;

import com.allavan.common.cache.CacheProperty;
import com.peldelia.ext.common.cache.CacheHelper;
import com.peldelia.ext.common.cache.cluster.IClusterService;
import com.peldelia.ext.common.cache.cluster.IClusterServiceFactory;

import java.util.HashMap;
import java.util.Map;

public class MBeanServiceFactory implements IClusterServiceFactory {
	
	public static final int MBEAN_SERVICE_TYPE = 2;
	
	private Map<String,MBeanClusterService> clusterServices = new HashMap<String,MBeanClusterService>();

	public int getType() {
		return MBEAN_SERVICE_TYPE;
	}

	/**
	 * Every service is stopped before the map is emptied, so a later getClusterService builds a
	 * fresh, unstarted instance.
	 */
	public void destroyAll() {
		for(MBeanClusterService service : clusterServices.values()){
			service.stop();
		}
		clusterServices.clear();
	}

	public String getServiceKey(CacheProperty cacheConfig) {
		return CacheHelper.getClusterName(cacheConfig);
	}

	public IClusterService getClusterService(String clusterName) {
		MBeanClusterService instance = clusterServices.get(clusterName);
		if(instance == null){
			instance = new MBeanClusterService(clusterName);
			clusterServices.put(clusterName, instance);
		}	
		return instance;
	}

	/**
	 * Never creates a service, so message consumers get null for any cluster not yet requested
	 * through getClusterService.
	 */
	public IClusterService getExistedClusterService(String clusterName) {
		return clusterServices.get(clusterName);
	}

}
