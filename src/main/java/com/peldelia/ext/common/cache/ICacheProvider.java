package com.peldelia.ext.common.cache;

import com.allavan.common.cache.CacheProperty;
import com.allavan.common.cache.CacheRuntimeException;
import com.allavan.common.cache.ICache;

/**
 * 缓存提供商的接口.
 */
public interface ICacheProvider {

	/**
	 * 构建一个缓存实例，但不会自动加载缓存数据.
	 * @param property 加载属性
	 * @return 缓存实例
	 * @throws CacheRuntimeException
	 */
	public ICache<?,?> buildCache(CacheProperty property) throws CacheRuntimeException;

	/**
	 * 获取缓存提供商类型.
	 * @return 缓存提供商类型
	 */
	public String getType();
	
	/**
	 * 定义缓存是否需要支持事务
	 * @return true需要支持事务,false不需要支持事物
	 */
	public boolean isTransactionSupported();
	
	/**
	 * 定义缓存提供商的优先级,使用1,2,3作为参数. 1,一般情况下则不用理会；2,普通的缓存提供商；3，优先级较高，一般仅用于测试目的.
	 * @return 缓存提供商的优先级
	 */
	public int getPriority();
	
}
