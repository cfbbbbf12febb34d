package com.peldelia.ext.common.cache;

/**
 * 缓存方面的常量定义.
 *
 */

public class CacheConstants {
	
	/**
	 * 设置缓存的操作状态，值如下：{@link #CACHE_OPERATION_STATUS_ADD},{@link #CACHE_OPERATION_STATUS_UPDATE},{@link #CACHE_OPERATION_STATUS_DELETE}
	 */
	public static final String CACHE_OPERATION_STATUS_KEYNAME="_cacheOperationStatus";
	
	/**
	 * 设置缓存的操作状态为Add
	 */
	public static final String CACHE_OPERATION_STATUS_ADD="ADD";
	
	/**
	 * 设置缓存的操作状态为Update
	 */
	public static final String CACHE_OPERATION_STATUS_UPDATE="UPDATE";
	
	/**
	 * 设置缓存的操作状态为Delete
	 */
	public static final String CACHE_OPERATION_STATUS_DELETE="DELETE";
	
}
