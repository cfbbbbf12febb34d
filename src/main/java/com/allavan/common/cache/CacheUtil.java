package com.allavan.common.cache;

import com.allavan.runtime.core.TraceLoggerFactory;
import com.allavan.system.exception.EOSRuntimeException;
import com.allavan.system.logging.Logger;
import com.peldelia.common.cache.impl.HashMapCacheProvider;
import com.peldelia.ext.common.cache.AbstractCache;
import com.peldelia.ext.common.cache.BizLogicCacheProperty;
import com.peldelia.ext.common.cache.CacheHelper;
import com.peldelia.ext.common.cache.DataEntityCacheProperty;
import com.peldelia.ext.common.cache.ExceptionConstant;
import com.peldelia.ext.common.cache.NamingSqlCacheProperty;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 创建、查找和销毁缓存的工具类<br>
 */
public class CacheUtil<K, V> {
	/**
	 * Shared by all three create methods to record why cluster mode was dropped.
	 */
	private static Logger log = TraceLoggerFactory.getLogger(CacheUtil.class);
	/**
	 * The loaders are given to the cache config by class name as strings, so their classes are not
	 * referenced at compile time.
	 */
	private static String bizLogicCacheLoaderClassName = "com.peldelia.ext.engine.component.cache.BizLogicCacheLoader";
	private static String namingSqlCacheLoaderClassName = "com.peldelia.ext.das.sql.cache.NamingSqlCacheLoader";
	private static String dataEntityCacheLoaderClassName = "com.peldelia.ext.das.entity.cache.DataEntityCacheLoader";

	/**
	 * 创建集群/非集群业务逻辑缓存<br>
	 * 
	 * @param cacheName
	 *            缓存名必须非空
	 * @param isClustered
	 *            是否支持集群
	 * @param clusterName
	 *            若为集群缓存需要提供名字
	 * @param loadAllBizFqn
	 *            表示业务逻辑的声明需要是一个接受空参数且返回值为可遍历类型的接口
	 * @param loadOneBizFqn
	 *            表示业务逻辑的声明需要是一个接受聚簇主键数组且返回值为单行业务实例的接口
	 * @param dataType
	 *            使用AbstractBIZ的类型映射到Cache辅助其Key/Value类型的表示
	 * @param primaryKeyNames
	 *            loadOneBizFqn方法以此为序提供参数和单行实例的解析数据
	 * @return 创建的缓存，编程可根据不同缓存类型创建一些帮助类来处理Key和Value
	 */
	public static ICache<?, ?> createBizLogicCache(String cacheName,
			boolean isClustered, String clusterName, String loadAllBizFqn,
			String loadOneBizFqn, String dataType, String primaryKeyNames) {
		BizLogicCacheProperty cacheConfig = new BizLogicCacheProperty(cacheName);
		// 非系统缓存
		cacheConfig.setSystemCache(false);
		// 设置缓存是否是集群缓存
		if (isClustered) {
			// Any failure in this block, including the cluster-mode check, leaves the cache
			// non-clustered instead of failing creation. The cause is only logged.
			try {
				CacheHelper.clusterModeCheck();
				cacheConfig.setClustered(true);
				CacheProperty.CacheClusterProperty clusterConfig = new CacheProperty.CacheClusterProperty();
				// When clusterName is null, CacheClusterProperty keeps whatever name it defaults
				// to.
				if (clusterName != null) {
					clusterConfig.setClusterName(clusterName);
				}
				// 设置集群通知范围为 集群
				clusterConfig.setNotifyType(2);
				cacheConfig.setClusterProperty(clusterConfig);
			} catch (Exception e) {
				// Overrides the true set above in case the check passed but a later step threw.
				cacheConfig.setClustered(false);
				//记录原因
				log.error(e.getMessage(), e);
			}
		} else {
			cacheConfig.setClustered(false);
		}
		// 使用HashMap作为缓存提供者
		cacheConfig.setCacheProvider(HashMapCacheProvider.class.getName());
		// 将缓存配置为不支持事务
		cacheConfig.setIsolationLevel("none");
		// 设置业务逻辑Qualified Name 声明
		cacheConfig.setLoadAllBizQName(loadAllBizFqn);
		// Keys for loadOne calls are taken from primaryKeyNames in the order listed.
		cacheConfig.setLoadOneBizQName(loadOneBizFqn);
		// 设置从业务逻辑的单行实例对象中获取key值的选项
		cacheConfig.setDataType(dataType);
		cacheConfig.setPrimaryKeys(primaryKeyNames);
		// 业务逻辑缓存的 Loader
		cacheConfig.setCacheLoader(bizLogicCacheLoaderClassName);
		// 创建缓存，失败时除CACHE_13100050外均销毁该缓存后再抛出
		ICache cache = null;
		// Every failure except CACHE_13100050 destroys the named cache, so a half-built cache is
		// not left registered under cacheName. The original exception is always rethrown.
		try {
			cache = CacheFactory.getInstance().createCache(cacheConfig);
		} catch (EOSRuntimeException e) {
			// Only a CacheRuntimeException carries a code to test. Other EOSRuntimeExceptions
			// always trigger the destroy.
			if (e instanceof CacheRuntimeException) {
				CacheRuntimeException e1 = (CacheRuntimeException)e;
				// With CACHE_13100050 the existing cache under this name is left in place.
				if (!ExceptionConstant.CACHE_13100050.equals(e1.getCode())){
					CacheFactory.getInstance().destroyCache(cacheName);
				}
			} else {
				CacheFactory.getInstance().destroyCache(cacheName);
			}
			// The exception is rethrown after cleanup, so callers never get null back from a
			// failed create.
			throw e;
		}
		return cache;
	}
	
	/**
	 * 创建集群/非集群业务逻辑缓存<br>
	 * @deprecated
	 * @param cacheName
	 *            缓存名必须非空
	 * @param isClustered
	 *            是否支持集群
	 * @param clusterName
	 *            若为集群缓存需要提供名字
	 * @param isolationLevel
	 *            本参数被忽略
	 * @param loadAllBizFqn
	 *            表示业务逻辑的声明需要是一个接受空参数且返回值为可遍历类型的接口
	 * @param loadOneBizFqn
	 *            表示业务逻辑的声明需要是一个接受聚簇主键数组且返回值为单行业务实例的接口
	 * @param dataType
	 *            使用AbstractBIZ的类型映射到Cache辅助其Key/Value类型的表示
	 * @param primaryKeyNames
	 *            loadOneBizFqn方法以此为序提供参数和单行实例的解析数据
	 * @param mcastAddress
	 *            本参数被忽略
	 * @param mcastPort
	 *            本参数被忽略
	 * @return 创建的缓存，编程可根据不同缓存类型创建一些帮助类来处理Key和Value
	 */
	public static ICache<?, ?> createBizLogicCache(String cacheName,
			boolean isClustered, String clusterName, String isolationLevel,
			String loadAllBizFqn, String loadOneBizFqn, String dataType,
			String primaryKeyNames, String mcastAddress, Integer mcastPort) {
		// isolationLevel, mcastAddress and mcastPort are dropped. Isolation is always "none" and
		// clustering uses the cluster property.
		return createBizLogicCache(cacheName, isClustered, clusterName,
				loadAllBizFqn, loadOneBizFqn, dataType, primaryKeyNames);
	}

	/**
	 * @deprecated 创建集群/非集群业务逻辑缓存<br>
	 * @param cacheName
	 *            缓存名必须非空
	 * @param isClustered
	 *            是否支持集群
	 * @param notifyType
	 *            本参数被忽略
	 * @param clusterName
	 *            若为集群缓存需要提供名字
	 * @param isolationLevel
	 *            本参数被忽略
	 * @param loadAllBizFqn
	 *            表示业务逻辑的声明需要是一个接受空参数且返回值为可遍历类型的接口
	 * @param loadOneBizFqn
	 *            表示业务逻辑的声明需要是一个接受聚簇主键数组且返回值为单行业务实例的接口
	 * @param dataType
	 *            使用AbstractBIZ的类型映射到Cache辅助其Key/Value类型的表示
	 * @param primaryKeyNames
	 *            loadOneBizFqn方法以此为序提供参数和单行实例的解析数据
	 * @param mcastAddress
	 *            本参数被忽略
	 * @param mcastPort
	 *            本参数被忽略
	 * @return 创建的缓存，编程可根据不同缓存类型创建一些帮助类来处理Key和Value
	 */
	public static ICache<?, ?> createBizLogicCache(String cacheName,
			boolean isClustered, int notifyType, String clusterName,
			String isolationLevel, String loadAllBizFqn, String loadOneBizFqn,
			String dataType, String primaryKeyNames, String mcastAddress,
			Integer mcastPort) {
		// notifyType is ignored as well. The notify scope is always set to 2 in the main overload.
		return createBizLogicCache(cacheName, isClustered, clusterName,
				loadAllBizFqn, loadOneBizFqn, dataType, primaryKeyNames);

	}
	
	/**
	 * 创建SQL缓存<br>
	 * 
	 * @param cacheName
	 *            缓存名必须非空
	 * @param isClustered
	 *            是否支持集群
	 * @param clusterName
	 *            若为集群缓存需要提供名字
	 * @param dataSourceName
	 *            sql所属的数据源名称
	 * @param loadAllSqlID
	 *            无参数的查询QName
	 * @param loadOneSqlID
	 *            输入参数是主键sql的QName
	 * @param primaryKeyNames
	 *            以此方法的key顺序作为loadOneSqlID的输入参数
	 * @return 创建的缓存，编程可根据不同缓存类型创建一些帮助类来处理Key和Value
	 */
	public static ICache<?, ?> createNamingSqlCache(String cacheName,
			boolean isClustered, String clusterName, String dataSourceName,
			String loadAllSqlID, String loadOneSqlID, String primaryKeyNames) {
		NamingSqlCacheProperty cacheConfig = new NamingSqlCacheProperty(
				cacheName);
		// 非系统缓存
		cacheConfig.setSystemCache(false);
		// Same fallback as the business-logic cache: a failed cluster check or setup silently
		// produces a local cache and only logs the cause.
		if (isClustered) {
			try {
				CacheHelper.clusterModeCheck();
				cacheConfig.setClustered(true);
				CacheProperty.CacheClusterProperty clusterConfig = new CacheProperty.CacheClusterProperty();
				if (clusterName != null) {
					clusterConfig.setClusterName(clusterName);
				}
				// 设置集群通知范围为 集群
				clusterConfig
						.setNotifyType(2);
				cacheConfig.setClusterProperty(clusterConfig);
			} catch (Exception e) {
				// Resets the clustered flag in case it was already set to true before the
				// exception.
				cacheConfig.setClustered(false);
				//记录原因
				log.error(e.getMessage(), e);
			}
		} else {
			cacheConfig.setClustered(false);
		}
		// 使用HashMap作为缓存提供者
		cacheConfig.setCacheProvider(HashMapCacheProvider.class.getName());
		// 将缓存配置为不支持事务
		cacheConfig.setIsolationLevel("none");
		// 设置 sql 所属数据源名称
		cacheConfig.setDataSourceName(dataSourceName);
		// 设置 loadAllSqlID
		cacheConfig.setLoadAllSqlID(loadAllSqlID);
		// 设置 loadOneSqlID
		cacheConfig.setLoadOneSqlID(loadOneSqlID);
		// The key order here sets the parameter order passed to the loadOneSqlID query.
		cacheConfig.setPrimaryKeys(primaryKeyNames);
		// 名字sql缓存的 Loader
		cacheConfig.setCacheLoader(namingSqlCacheLoaderClassName);
		// 创建缓存，失败时除CACHE_13100050外均销毁该缓存后再抛出
		ICache cache = null;
		// Same cleanup rule as the other create methods: destroy unless the code is
		// CACHE_13100050, then rethrow.
		try {
			cache = CacheFactory.getInstance().createCache(cacheConfig);
		} catch (EOSRuntimeException e) {
			if (e instanceof CacheRuntimeException) {
				CacheRuntimeException e1 = (CacheRuntimeException)e;
				if (!ExceptionConstant.CACHE_13100050.equals(e1.getCode())){
					CacheFactory.getInstance().destroyCache(cacheName);
				}
			} else {
				CacheFactory.getInstance().destroyCache(cacheName);
			}
			throw e;
			
		}
		return cache;
	}
	
	/**	
	 * 创建SQL缓存<br>
	 * @deprecated  
	 * @param cacheName
	 *            缓存名必须非空
	 * @param isClustered
	 *            是否支持集群
	 * @param clusterName
	 *            若为集群缓存需要提供名字
	 * @param isolationLevel
	 *            本参数被忽略
	 * @param dataSourceName
	 *            sql所属的数据源名称
	 * @param loadAllSqlID
	 *            无参数的查询QName
	 * @param loadOneSqlID
	 *            输入参数是主键sql的QName
	 * @param primaryKeyNames
	 *            以此方法的key顺序作为loadOneSqlID的输入参数
	 * @param mcastAddress
	 *            本参数被忽略
	 * @param mcastPort
	 *            本参数被忽略
	 * @return 创建的缓存，编程可根据不同缓存类型创建一些帮助类来处理Key和Value
	 */
	public static ICache<?, ?> createNamingSqlCache(String cacheName,
			boolean isClustered, String clusterName, String isolationLevel,
			String dataSourceName, String loadAllSqlID, String loadOneSqlID,
			String primaryKeyNames, String mcastAddress, Integer mcastPort) {
		// isolationLevel, mcastAddress and mcastPort are not forwarded.
		return createNamingSqlCache(cacheName, isClustered, clusterName,
				dataSourceName, loadAllSqlID, loadOneSqlID, primaryKeyNames);
	}

	/**	
	 * 创建SQL缓存<br>
	 * @deprecated  
	 * @param cacheName
	 *            缓存名必须非空
	 * @param isClustered
	 *            是否支持集群
	 * @param notifyType
	 *            本参数被忽略
	 * @param clusterName
	 *            若为集群缓存需要提供名字
	 * @param isolationLevel
	 *            本参数被忽略
	 * @param dataSourceName
	 *            sql所属的数据源名称
	 * @param loadAllSqlID
	 *            无参数的查询QName
	 * @param loadOneSqlID
	 *            输入参数是主键sql的QName
	 * @param primaryKeyNames
	 *            以此方法的key顺序作为loadOneSqlID的输入参数
	 * @param mcastAddress
	 *            本参数被忽略
	 * @param mcastPort
	 *            本参数被忽略
	 * @return 创建的缓存，编程可根据不同缓存类型创建一些帮助类来处理Key和Value
	 */
	public static ICache<?, ?> createNamingSqlCache(String cacheName,
			boolean isClustered, int notifyType, String clusterName,
			String isolationLevel, String dataSourceName, String loadAllSqlID,
			String loadOneSqlID, String primaryKeyNames, String mcastAddress,
			Integer mcastPort) {
		// notifyType is ignored along with the other unused parameters.
		return createNamingSqlCache(cacheName, isClustered, clusterName,
				dataSourceName, loadAllSqlID, loadOneSqlID, primaryKeyNames);
	}

	/**
	 * 创建实体缓存<br>
	 * 
	 * @param cacheName
	 *            缓存名必须非空
	 * @param isClustered
	 *            是否支持集群
	 * @param clusterName
	 *            若为集群缓存需要提供名字
	 * @param dataSourceName
	 *            sql所属的数据源名称
	 * @param dataEntityQName
	 *            查询实体两个用途 1）查询所有实体，2）作为主键用于查询单个实体
	 * @return 创建的缓存，编程可根据不同缓存类型创建一些帮助类来处理Key和Value
	 */
	public static ICache<?, ?> createDataEntityCache(String cacheName,
			boolean isClustered, String clusterName, String dataSourceName,
			String dataEntityQName) {
		// Entity caches need no primary-key list; the entity QName serves for both load-all and
		// load-one lookups.
		DataEntityCacheProperty cacheConfig = new DataEntityCacheProperty(
				cacheName);
		// 非系统缓存
		cacheConfig.setSystemCache(false);
		// A failed cluster setup falls back to a non-clustered cache, as in the other create
		// methods.
		if (isClustered) {
			try {
				CacheHelper.clusterModeCheck();
				cacheConfig.setClustered(true);
				CacheProperty.CacheClusterProperty clusterConfig = new CacheProperty.CacheClusterProperty();
				if (clusterName != null) {
					clusterConfig.setClusterName(clusterName);
				}
				// 设置集群通知范围为 集群
				clusterConfig
						.setNotifyType(2);
				cacheConfig.setClusterProperty(clusterConfig);
			} catch (Exception e) {
				cacheConfig.setClustered(false);
				//记录原因
				log.error(e.getMessage(), e);
			}
		} else {
			cacheConfig.setClustered(false);
		}
		// 使用HashMap作为缓存提供者
		cacheConfig.setCacheProvider(HashMapCacheProvider.class.getName());
		// 将缓存配置为不支持事务
		cacheConfig.setIsolationLevel("none");
		// 设置 sql 所属数据源名称
		cacheConfig.setDataSourceName(dataSourceName);
		// 设置 实体Qname
		cacheConfig.setDataEntityQName(dataEntityQName);
		// 实体缓存的 Loader
		cacheConfig.setCacheLoader(dataEntityCacheLoaderClassName);
		// 创建缓存，失败时除CACHE_13100050外均销毁该缓存后再抛出
		ICache cache = null;
		// Destroy unless the code is CACHE_13100050, then rethrow the original exception.
		try {
			cache = CacheFactory.getInstance().createCache(cacheConfig);
		} catch (EOSRuntimeException e) {
			if (e instanceof CacheRuntimeException) {
				CacheRuntimeException e1 = (CacheRuntimeException)e;
				if (!ExceptionConstant.CACHE_13100050.equals(e1.getCode())){
					CacheFactory.getInstance().destroyCache(cacheName);
				}
			} else {
				CacheFactory.getInstance().destroyCache(cacheName);
			}
			throw e;
			
		}
		return cache;
	}
	/**			
	 * 创建实体缓存<br>
	 * @deprecated  
	 * @param cacheName
	 *            缓存名必须非空
	 * @param isClustered
	 *            是否支持集群
	 * @param clusterName
	 *            若为集群缓存需要提供名字
	 * @param isolationLevel
	 *            本参数被忽略
	 * @param dataSourceName
	 *            sql所属的数据源名称
	 * @param dataEntityQName
	 *            查询实体两个用途 1）查询所有实体，2）作为主键用于查询单个实体
	 * @param mcastAddress
	 *            本参数被忽略
	 * @param mcastPort
	 *            本参数被忽略
	 * @return 创建的缓存，编程可根据不同缓存类型创建一些帮助类来处理Key和Value
	 */
	public static ICache<?, ?> createDataEntityCache(String cacheName,
			boolean isClustered, String clusterName, String isolationLevel,
			String dataSourceName, String dataEntityQName, String mcastAddress,
			Integer mcastPort) {
		// Only cacheName, isClustered, clusterName, dataSourceName and dataEntityQName are
		// forwarded.
		return createDataEntityCache(cacheName, isClustered, clusterName,
				dataSourceName, dataEntityQName);
	}

	/**
	 * 创建实体缓存<br>
	 * @deprecated  
	 * @param cacheName
	 *            缓存名必须非空
	 * @param isClustered
	 *            是否支持集群
	 * @param notifyType
	 *            本参数被忽略
	 * @param clusterName
	 *            若为集群缓存需要提供名字
	 * @param isolationLevel
	 *            本参数被忽略
	 * @param dataSourceName
	 *            sql所属的数据源名称
	 * @param dataEntityQName
	 *            查询实体两个用途 1）查询所有实体，2）作为主键用于查询单个实体
	 * @param mcastAddress
	 *            本参数被忽略
	 * @param mcastPort
	 *            本参数被忽略
	 * @return 创建的缓存，编程可根据不同缓存类型创建一些帮助类来处理Key和Value
	 */
	public static ICache<?, ?> createDataEntityCache(String cacheName,
			boolean isClustered, int notifyType, String clusterName,
			String isolationLevel, String dataSourceName,
			String dataEntityQName, String mcastAddress, Integer mcastPort) {
		// notifyType and the other unused parameters are dropped before delegating.
		return createDataEntityCache(cacheName, isClustered, clusterName,
				dataSourceName, dataEntityQName);
	}

	/**
	 * 根据缓存名字查找缓存<br>
	 * @param cacheName
	 * @return
	 */
	public static ICache findCache(String cacheName) {
		// May return null when no cache is registered under the name. getAllKeys and getAllValues
		// check for that case.
		return CacheFactory.getInstance().findCache(cacheName);
	}

	/**
	 * 销毁缓存<br>
	 * @param cacheName
	 */
	public static void destroyCache(String cacheName) {
		// Delegates directly to the factory. The create methods also call this to clean up after a
		// failed creation.
		CacheFactory.getInstance().destroyCache(cacheName);
	}
	
	/**
	 * 获得缓存中key的全集，缓存不存在时返回的集合为空而不会返回null<br>
	 * 
	 * @param cacheName
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public static Set<?> getAllKeys(String cacheName) {
		// A missing cache yields a new empty HashSet rather than null.
		ICache cache = findCache(cacheName);
		if(cache == null){
			return new HashSet();
		}
		// The cache's own keySet is returned without copying here.
		return cache.keySet();
	}


	/**
	 * 获得所有缓存值得集合，缓存的的内容为空时返回的集合中不包含元素而不会返回null<br>
	 * @param cacheName
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public static List<?> getAllValues(String cacheName) {
		ICache cache = findCache(cacheName);
		if(cache == null){
			return new ArrayList();
		}
		// AbstractCache supplies its values directly. Other ICache implementations fall back to
		// looking up each key.
		if (AbstractCache.class.isAssignableFrom(cache.getClass())) {
			return ((AbstractCache) cache).getAllValues();
		} else {
			Set<?> keys = cache.keySet();
			List<Object> values = new ArrayList<Object>();
			// Values follow keySet iteration order. Each lookup goes through cache.get, so a key
			// removed meanwhile may add a null.
			for(Object key : keys){
				values.add(cache.get(key));
			}
			// The fallback result is read-only, while the empty-cache result above is a mutable
			// ArrayList.
			return Collections.unmodifiableList(values);
		}
		
	}

	/**
	 * 获得缓存是否是集群缓存<br>
	 * 
	 * @param cache
	 */
	public static boolean isClusteredCache(ICache cache) {
		// 根据缓存配置判断
		return CacheHelper.isClustered(cache.getCacheConfig());
	}
}
