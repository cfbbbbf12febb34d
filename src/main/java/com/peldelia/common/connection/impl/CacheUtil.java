package com.peldelia.common.connection.impl;

import com.allavan.common.cache.CacheFactory;
import com.allavan.common.cache.CacheProperty;
import com.allavan.common.cache.ICache;
import com.allavan.common.connection.mbean.CacheConstants;
import com.allavan.common.connection.mbean.ConnectionStatBean;
import com.allavan.common.connection.mbean.ResultSetStatBean;
import com.allavan.common.connection.mbean.SqlExecutedFrequencyStatBean;
import com.allavan.common.connection.mbean.SqlExecutedTimeStatBean;
import com.allavan.common.connection.mbean.StatementStatBean;
import com.allavan.system.exception.EOSRuntimeException;

import java.util.Set;

/**
 * the cache utility class for connection , statement, and result set.
 */
public class CacheUtil {

	/**
	 * handle of cache
	 */
	private static ICache cache = null;

	/**
	 * root name of cache
	 */
	private static final String ROOT_CACHE_NAME = "ConnectionMonitor";

	static {
		// The root cache holds one child cache per data source name; every lookup in this class
		// starts from it.
		CacheProperty cacheConfig = CacheProperty.newLocalCacheProperty(ROOT_CACHE_NAME);
		cache = CacheFactory.getInstance().createCache(cacheConfig);
		// A new cleanup thread starts each time this class is initialized.
		new DuplicatedUncloseClearThread().start();
	}
	
	/**
	 * add connection info to cache.
	 * @param statBean obj element of connection info
	 */
	public static void addConnection(ConnectionStatBean statBean) {
		String dsName = statBean.getDataSourceName();
		// Entries without an id are dropped, because the id is the cache key.
		if(statBean.getId() !=null) {
			getConnectionCache(dsName, true).put(statBean.getId(), statBean);
		}
	}
	
	/**
	 * update the max count of connections with the current count of active connections.
	 * @param dsName the ds name of connection pool
	 */
	public static void calculateMaxConnectCount(String dsName){
		// The peak is stored inside the data source cache under "_maxConnection", beside the
		// per-kind child caches.
		Integer count = (Integer)getDataSourceCache(dsName, true).get("_maxConnection");
		if(count==null){
			// The first call records 1 and does not count connections; only later calls compare
			// with the current size, e.g. stored 3 and 5 active gives 5.
			getDataSourceCache(dsName).put("_maxConnection", new Integer(1));
		} else {
			// Passing true creates the connection cache if needed, so the size is 0 rather than a
			// null dereference.
			int activityConnCount = getConnectionCache(dsName, true).size();
			if(count.intValue()<activityConnCount){
				getDataSourceCache(dsName).put("_maxConnection", activityConnCount);
			}
		}
	}

	
	/**
	 * get max count of connect count
	 * @param dsName the ds name of connection pool
	 * @return max count of connect count
	 */
	public static int getMaxConnectCount(String dsName){
		ICache dsCache = getDataSourceCache(dsName);
		Integer count = dsCache == null ? null : (Integer)dsCache.get("_maxConnection");
		if(count==null){
			return 0;
		} else {
			return count.intValue();
		}
	}
	

	/**
	 * get connection info for specified connection.
	 * @param dsName  the ds name of connection pool
	 * @param id the connection id
	 * @return obj element of connection info, or null if not exist.
	 */
	public static ConnectionStatBean getConnection(String dsName, String id) {
		// Lookups pass false so reading never creates caches; a missing data source or cache gives
		// null.
		ICache cache = getConnectionCache(dsName, false);
		if (cache == null) {
			return null;
		}
		return (ConnectionStatBean) cache.get(id);
	}
	
	/**
	 * remove connection info from connection cache.
	 * @param dsName  the ds name of connection pool
	 * @param id the connection id
	 * @return obj element of connection info
	 * @see ConnectionStatBean
	 */
	public static ConnectionStatBean removeConnection(String dsName, String id) {
		ICache cache = getConnectionCache(dsName, false);
		if (cache == null) {
			return null;
		}
		return (ConnectionStatBean) cache.remove(id);
	}
	
	
	

	/**
	 * add obj of StatementStatBean into cache
	 * 
	 * @param statBean
	 *            obj of StatementStatBean
	 * @see StatementStatBean
	 */
	public static void addStatement(StatementStatBean statBean) {
		String dsName = statBean.getDataSourceName();
		if (statBean.getId() != null) {
			getStatementCache(dsName, true).put(statBean.getId(), statBean);
		}
	}

	/**
	 * get sql info for specified sql statement.
	 * 
	 * @param dsName
	 *            the ds name of connection pool
	 * @param id
	 *            the id for specified statement
	 * @return the info of specified sql statement
	 * @see StatementStatBean
	 */
	public static StatementStatBean getStatement(String dsName, String id) {

		ICache cache = getStatementCache(dsName, false);
		if (cache == null) {
			return null;
		}
		return (StatementStatBean) cache.get(id);
	}

	/**
	 * remove the sql info for specified sql statement.
	 * 
	 * @param dsName  the ds name of connection pool
	 * @param id  the id for specified statement
	 * @return statement info for specified sql statement
	 * @see StatementStatBean
	 */
	public static StatementStatBean removeStatement(String dsName,String id) {

		ICache cache = getStatementCache(dsName, false);
		if (cache == null) {
			return null;
		}
		return (StatementStatBean) cache.remove(id);
	}

	/**
	 * add result set for specified connect name in external cache
	 * 
	 * @param statBean
	 *            the obj of ResultSetStatBean
	 * @see ResultSetStatBean
	 */
	public static void addResultSet(ResultSetStatBean statBean) {
		String dsName = statBean.getDataSourceName();
		if (statBean.getId() != null) {
			getResultSetCache(dsName, true).put(statBean.getId(), statBean);
		}
	}

	/**
	 * get result set for specified connect name in external cache
	 * 
	 * @param dsName
	 *            the ds name of connection pool
	 * @param id
	 *            the id for specified result set store in external cache
	 * @return the info of result set for specified value of id in external
	 *         cache.
	 * @see ResultSetStatBean
	 */
	public static ResultSetStatBean getResultSet(String dsName, String id) {

		ICache cache = getResultSetCache(dsName, false);
		if (cache == null) {
			return null;
		}
		return (ResultSetStatBean) cache.get(id);
	}

	/**
	 * remove result set for specified connect name in external cache
	 * 
	 * @param dsName  the ds name of connection pool
	 * @param id
	 * the id for specified result set store in external cache
	 * @return  the info of result set for specified value of id in external cache.
	 */
	public static ResultSetStatBean removeResultSet(String dsName,String id) {

		ICache cache = getResultSetCache(dsName, false);
		if (cache == null) {
			return null;
		}
		return (ResultSetStatBean) cache.remove(id);
	}

	/**
	 * 
	 * @return 连接池标识列表
	 */
	public static String[] getDSNames() {
		// Root keys are data source names, so this lists every pool that has stored anything.
		if(cache==null||cache.isEmpty()){
			return new String[0];
		}
		Set<String> keys = cache.keySet();
		String[] dsNames = new String[keys.size()];
		int i = 0;
		for (String key : keys) {
			dsNames[i] = key;
			i++;
		}
		return dsNames;
	}

	/**
	 * add info for sql executed in every period.
	 * 
	 * @param statBean
	 *            the info of sql statement executed in every period.
	 * @see SqlExecutedFrequencyStatBean
	 */
	public static void addFrequency(SqlExecutedFrequencyStatBean statBean) {
		String dsName = statBean.getDataSourceName();
		// Frequency and execution entries are keyed by SQL text, so a second bean for the same SQL
		// replaces the first.
		if (statBean.getSql() != null) {
			getFrequencyCache(dsName, true).put(statBean.getSql(), statBean);
		}
	}

	/**
	 * get frequency info for specified sql
	 * 
	 * @param dsName
	 *            the ds name of connection pool
	 * @param sql
	 *            sql for frequency查询
	 */
	public static SqlExecutedFrequencyStatBean getFrequency(String dsName,
			String sql) {

		ICache cache = getFrequencyCache(dsName, false);
		if (cache == null) {
			return null;
		}
		return (SqlExecutedFrequencyStatBean) cache.get(sql);
	}

	/**
	 * add consuming time info for specified sql into cache
	 * @param statBean  the info of consuming time for specified sql
	 * @see SqlExecutedTimeStatBean
	 */
	public static void addExecution(SqlExecutedTimeStatBean statBean) {
		String dsName = statBean.getDataSourceName();
		if (statBean.getSql() != null) {
			getExecutionCache(dsName, true).put(statBean.getSql(), statBean);
		}
	}
	
	/**
	 * get consuming time info for specified sql from cache
	 * @param dsName  dsName the ds name of connection pool
	 * @param sql  the name of sql statement for consuming time 查询
	 * @return  consuming time info for specified sql,or null  if not exist.
	 * @see SqlExecutedTimeStatBean
	 */
	public static SqlExecutedTimeStatBean getExecution(String dsName, String sql) {
		ICache cache = getExecutionCache(dsName, false);
		if (cache == null) {
			return null;
		}
		return (SqlExecutedTimeStatBean) cache.get(sql);
	}

	/**
	 * create a cache if it cannot be found.
	 */
	public static ICache createCache(String cacheName){
		ICache result =  null;
		try{
			// Creation fails with code "13100050" when the name is already in use; the cache with
			// that name is then looked up and reused, and any other error is rethrown.
			result = CacheFactory.getInstance().createCache(CacheProperty.newLocalCacheProperty(cacheName));
		} catch(EOSRuntimeException e){
			if("13100050".equals(e.getCode())){ //名称已存在，表示缓存已创建
				result = CacheFactory.getInstance().findCache(cacheName);
			} else {
				throw e;
			}
		}
		return result;
	}
	
	/**
	 * create a cache if it cannot be found.
	 */
	private static ICache getCache(String dsName,String cacheName, boolean autoCreate) {
		// A null data source cache only comes back when autoCreate is false.
		ICache dsCache = getDataSourceCache(dsName, autoCreate);
		if(dsCache==null){
			return null;
		}
		// A child cache is created even when autoCreate is false, as long as its data source cache
		// exists.
		ICache cache = (ICache) dsCache.get(cacheName);
		
		if (cache == null) {
			cache = createCache(cacheName);
			dsCache.put(cacheName, cache);
		}
		return cache;
	}
	
	/**
	 * get cache root directory for connection pool
	 * @param  dsName  ds name for connection pool
	 * @return  cache root directory for connection pool
	 */
	public static ICache getDataSourceCache(String dsName) {
		return getDataSourceCache(dsName, false);
	}
	/**
	 * get cache root directory for connection pool
	 * @param  dsName  ds name for connection pool
	 * @param autoCreate auto creating directory if not exist.
	 * @return  cache root directory for connection pool
	 */
	public static ICache getDataSourceCache(String dsName, boolean autoCreate) {
		// Uses the static root handle, which clearAllCache replaces; the autoCreate path does not
		// check and create as one step.
		ICache dsCache = (ICache) cache.get(dsName);
		if (dsCache == null && autoCreate) {
			dsCache = createCache(dsName);
			cache.put(dsName, dsCache);
		}
		return dsCache;
	}
	
	/**
	 * get cache content for connection
	 * @param  dsName the ds name of connection pool
	 * @return  cache of connection content
	 */
	public static ICache getConnectionCache(String dsName) {
		return getConnectionCache(dsName, false);
	}
	
	/**
	 * get cache content for connection
	 * @param  dsName the ds name of connection pool
	 * @param autoCreate auto creating directory if not exist.
	 * @return  cache of connection content
	 */
	public static ICache getConnectionCache(String dsName, boolean autoCreate) {
		// Child cache names are the data source name plus a suffix, e.g. "ds1_connection";
		// clearAllCache destroys by the same names.
		return getCache(dsName, dsName + CacheConstants.CONNECTION_CACHE_NAME, autoCreate );
	}
	/**
	 * get cache content for statement
	 * @param  dsName the ds name of connection pool
	 * @return  cache of statement content
	 */
	public static ICache getStatementCache(String dsName) {
		return getStatementCache(dsName, false);
	}
	/**
	 * get cache content for statement
	 * @param  dsName the ds name of connection pool
	 * @param autoCreate auto creating directory if not exist.
	 * @return  cache of statement content
	 */
	public static ICache getStatementCache(String dsName, boolean autoCreate) {
		return getCache(dsName, dsName + CacheConstants.STATEMENT_CACHE_NAME, autoCreate );
	}
	/**
	 * get cache content for result set
	 * @param  dsName the ds name of connection pool for result set
	 * @return cache of result set content, or null if not exist.
	 */
	public static ICache getResultSetCache(String dsName) {
		return getResultSetCache(dsName, false);
	}
	/**
	 * get cache content for result set
	 * @param  dsName the ds name of connection pool for result set
	 * @param autoCreate auto creating directory if not exist.
	 * @return cache of result set content, or null if not exist.
	 */
	public static ICache getResultSetCache(String dsName, boolean autoCreate) {
		return getCache(dsName, dsName + CacheConstants.RESULTSET_CACHE_NAME, autoCreate );
	}
	
	/**
	 * get frequency content for statement executed in every period.
	 * @param  dsName the ds name of connection pool
	 * @return cache of frequency content for statement, or null if not exist.
	 */
	public static ICache getFrequencyCache(String dsName) {
		return getFrequencyCache( dsName,  false);
	}
	
	/**
	 * get frequency content for statement executed in every period.
	 * @param  dsName the ds name of connection pool
	 * @param autoCreate auto creating directory if not exist.
	 * @return cache of frequency content for statement, or null if not exist.
	 */
	public static ICache getFrequencyCache(String dsName, boolean autoCreate) {
		return getCache(dsName, dsName + CacheConstants.FREQUENCY_CACHE_NAME, autoCreate );
	}
	
	/**
	 * get execution time for statement executed in every period.
	 * @param  dsName the ds name of connection pool
	 * @return cache of execution time for statement, or null if not exist.
	 */
	public static ICache getExecutionCache(String dsName) {
		return getExecutionCache( dsName,  false);
	}
	/**
	 *  get execution time for statement executed in every period.
	 * @param  dsName the ds name of connection pool
	 * @param autoCreate auto creating directory if not exist.
	 * @return cache of execution time for statement, or null if not exist.
	 */
	public static ICache getExecutionCache(String dsName, boolean autoCreate) {
		return getCache(dsName, dsName + CacheConstants.EXECUTION_CACHE_NAME, autoCreate );
	}

    /**
     * destroy whole cache
     * @param cacheName cache name
     */
	public static void clearCache(String cacheName) {
		CacheFactory.getInstance().destroyCache(cacheName);
	}
	
	/**
	 * 清除全部缓存
	 */
	public static void clearAllCache(){
		// Names are read before the root is destroyed, since afterwards they can no longer be
		// listed.
		String[] dsNames = getDSNames();
		for(String dsName: dsNames){
			CacheFactory.getInstance().destroyCache(dsName + CacheConstants.RESULTSET_CACHE_NAME);
			CacheFactory.getInstance().destroyCache(dsName + CacheConstants.STATEMENT_CACHE_NAME);
			CacheFactory.getInstance().destroyCache(dsName + CacheConstants.CONNECTION_CACHE_NAME);

			CacheFactory.getInstance().destroyCache(dsName + CacheConstants.EXECUTION_CACHE_NAME);
			CacheFactory.getInstance().destroyCache(dsName + CacheConstants.FREQUENCY_CACHE_NAME);
			
			CacheFactory.getInstance().destroyCache(dsName);
		}
		
		CacheFactory.getInstance().destroyCache(ROOT_CACHE_NAME);
		// A fresh root is created right away so that later calls never meet a destroyed cache.
		cache = CacheFactory.getInstance().createCache(CacheProperty.newLocalCacheProperty(ROOT_CACHE_NAME));
	}
	
	/**
	 * read all content for specified cacheName
	 * @param dsName dsName the ds name of connection pool
	 * @param cacheName  name of cacheName
	 * @return all content for specified cacheName
	 */
	public static Object[] getCacheValues(String dsName, String cacheName) {
		// cacheName is a suffix such as "_connection", joined to dsName the same way the typed
		// getters do.
		ICache cache = getCache(dsName, dsName + cacheName, false);
		if (cache == null) {
			return new Object[0];
		}
		
		// Keys are copied first and each value read afterwards, so a value removed in between
		// appears as null in the result.
		Object[] keys = cache.keySet().toArray(new Object[cache.size()]);
		Object[] values = new Object[keys.length];
		for (int i = 0; i < keys.length; i++) {
			values[i] = cache.get(keys[i]);
		}
		
		return values;
	}
}
