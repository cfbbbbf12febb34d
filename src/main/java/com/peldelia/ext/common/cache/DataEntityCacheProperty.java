package com.peldelia.ext.common.cache;

import com.allavan.common.cache.CacheProperty;

/**
 * EODS Entity缓存配置
 */
public class DataEntityCacheProperty extends CacheProperty {

	/**
	 * Fixed serial version so serialized instances stay compatible while the fields keep the same
	 * shape.
	 */
	private static final long serialVersionUID = -8494449275741986429L;

	/**
	 * Data source name for the entity; it is null unless setDataSourceName is called.
	 */
	private String dataSourceName;
	
	/**
	 * 数据库实体
	 */
	private String dataEntityQName;

	/**
	 * constructor.
	 */
	public DataEntityCacheProperty() {
		
	}
	
	/**
	 * 生成缓存名
	 * @param cacheName
	 */
	public DataEntityCacheProperty(String cacheName) {
		// Only the cache name is set here; the data source and entity names start as null.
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
	 * @return the dataEntityQName
	 */
	public String getDataEntityQName() {
		return dataEntityQName;
	}

	/**
	 * @param dataEntityQName the dataEntityQName to set
	 */
	public void setDataEntityQName(String dataEntityQName) {
		this.dataEntityQName = dataEntityQName;
	}

}
