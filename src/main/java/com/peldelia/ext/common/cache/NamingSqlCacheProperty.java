package com.peldelia.ext.common.cache;

import com.allavan.common.cache.CacheProperty;

/**
 * NamingSql缓存配置
 */
public class NamingSqlCacheProperty extends CacheProperty {

	/**
	 * Fixed serial version so serialized instances stay compatible while the fields keep the same
	 * shape.
	 */
	private static final long serialVersionUID = -7861403164734416218L;

	/**
	 * 数据源
	 */
	private String dataSourceName;
	
	/**
	 * 加载一条数据的SQL
	 */
	private String loadOneSqlID;
	
	/**
	 * 加载多条数据的SQL
	 */
	private String loadAllSqlID;
	
	/**
	 * 缓存数据的主键
	 */
	private String primaryKeys;
	
	/**
	 * constructor.
	 */
	public NamingSqlCacheProperty() {
		
	}
	
	/**
	 * 生成缓存名
	 * @param cacheName
	 */
	public NamingSqlCacheProperty(String cacheName) {
		// Only the cache name is set here; the data source, SQL IDs and keys start as null until
		// their setters are called.
		super(cacheName);
	}

	/**
	 * @return the dataSourceName
	 */
	public String getDataSourceName() {
		return dataSourceName;
	}

	/**
	 * @param dataSourceName the dataSourceName to set
	 */
	public void setDataSourceName(String dataSourceName) {
		this.dataSourceName = dataSourceName;
	}

	/**
	 * @return the loadOneSqlID
	 */
	public String getLoadOneSqlID() {
		return loadOneSqlID;
	}

	/**
	 * @param loadOneSqlID the loadOneSqlID to set
	 */
	public void setLoadOneSqlID(String loadOneSqlID) {
		this.loadOneSqlID = loadOneSqlID;
	}

	/**
	 * @return the loadAllSqlID
	 */
	public String getLoadAllSqlID() {
		return loadAllSqlID;
	}

	/**
	 * @param loadAllSqlID the loadAllSqlID to set
	 */
	public void setLoadAllSqlID(String loadAllSqlID) {
		this.loadAllSqlID = loadAllSqlID;
	}

	/**
	 * @return the primaryKeys
	 */
	public String getPrimaryKeys() {
		// The keys are held as a single string, in whatever form the cache loader expects.
		return primaryKeys;
	}

	/**
	 * @param primaryKeys the primaryKeys to set
	 */
	public void setPrimaryKeys(String primaryKeys) {
		this.primaryKeys = primaryKeys;
	}

}
