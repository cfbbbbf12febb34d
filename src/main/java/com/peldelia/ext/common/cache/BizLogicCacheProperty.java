package com.peldelia.ext.common.cache;

import com.allavan.common.cache.CacheProperty;

/**
 * 业务缓存配置
 */
public class BizLogicCacheProperty extends CacheProperty {

	/**
	 * Fixed serial version so serialized instances stay compatible while the fields keep the same
	 * shape.
	 */
	private static final long serialVersionUID = -296817790505749344L;

	/**
	 * 加载单条业务逻辑
	 */
	private String loadOneBizQName;
	
	/**
	 * 加载所有数据（批量）的业务逻辑
	 */
	private String loadAllBizQName;

	/**
	 * 缓存的数据类型
	 */
	private String dataType;
	
	/**
	 * 缓存数据的主键
	 */
	private String primaryKeys;
	
	/**
	 * constructor.
	 */
	public BizLogicCacheProperty() {
		
	}

	/**
	 * 生成缓存名
	 * @param cacheName
	 */
	public BizLogicCacheProperty(String cacheName) {
		// The cache name is handled by CacheProperty; the business-logic names, data type and keys
		// start as null until their setters are called.
		super(cacheName);
	}

	/**
	 * @return the loadOneBizQName
	 */
	public String getLoadOneBizQName() {
		return loadOneBizQName;
	}

	/**
	 * @param loadOneBizQName the loadOneBizQName to set
	 */
	public void setLoadOneBizQName(String loadOneBizQName) {
		this.loadOneBizQName = loadOneBizQName;
	}

	/**
	 * @return the loadAllBizQName
	 */
	public String getLoadAllBizQName() {
		return loadAllBizQName;
	}

	/**
	 * @param loadAllBizQName the loadAllBizQName to set
	 */
	public void setLoadAllBizQName(String loadAllBizQName) {
		this.loadAllBizQName = loadAllBizQName;
	}

	/**
	 * @return the dataType
	 */
	public String getDataType() {
		return dataType;
	}

	/**
	 * @param dataType the dataType to set
	 */
	public void setDataType(String dataType) {
		this.dataType = dataType;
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
