/*
 * Static checks on the current server and reads of clustering settings from a cache's properties.
 */
package com.peldelia.ext.common.cache;

import com.allavan.common.cache.CacheProperty;
import com.allavan.common.cache.CacheRuntimeException;
import com.allavan.internal.system.domain.DomainManager;
import com.allavan.internal.system.domain.ServerModel;
import com.allavan.system.utility.StringUtil;

/**
 * 缓存配置的辅助方法.
 */
public class CacheHelper {

	private CacheHelper() {
	}

	/**
	 * 本服务器不在集群中时抛出异常
	 */
	public static void clusterModeCheck() {
		ServerModel server = DomainManager.getInstance().getCurrentServer();
		// A null group name means the server belongs to no group, so a clustered cache is refused.
		if (server.getGroupName() == null) {
			throw new CacheRuntimeException(ExceptionConstant.CACHE_13100007,
					"server {0} is not in a cluster, a clustered cache is not possible",
					new Object[] { server.getName() });
		}
	}

	public static boolean isClustered(CacheProperty cacheProperty) {
		// A clustered flag left unset (null) counts as not clustered.
		return Boolean.TRUE.equals(cacheProperty.getClustered());
	}

	public static String getClusterName(CacheProperty cacheProperty) {
		CacheProperty.CacheClusterProperty clusterProperty = cacheProperty.getClusterProperty();
		// Null when the cache has no cluster settings.
		return clusterProperty == null ? null : clusterProperty.getClusterName();
	}

	/**
	 * 缓存模式：配置项CacheMode（如REPL_SYNC、REPL_ASYNC），未配置时集群缓存为REPL_ASYNC，其他为LOCAL
	 */
	public static String getCacheMode(CacheProperty cacheProperty) {
		String cacheMode = cacheProperty.getOtherProperties().getProperty("CacheMode");
		// For example, a clustered cache with no CacheMode, or a blank one, gets REPL_ASYNC; a
		// configured value is returned unchanged.
		if (StringUtil.isNullOrBlank(cacheMode)) {
			cacheMode = isClustered(cacheProperty) ? "REPL_ASYNC" : "LOCAL";
		}
		return cacheMode;
	}
}
