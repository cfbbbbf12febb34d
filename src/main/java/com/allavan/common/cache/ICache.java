package com.allavan.common.cache;

import java.io.Serializable;
import java.util.Map;
import java.util.Set;

/**
 * 
 * 缓存Map接口<br>
 */
public interface ICache<K, V> extends Serializable {
	/**
	 * 获得Cache的名字
	 * 
	 * @return cache name
	 */
	public String getCacheName();

	/**
	 * 获得缓存中元素的个数<br>
	 * 
	 * @return
	 */
	public int size();

	/**
	 * 缓存是否为空<br>
	 * 
	 * @return
	 */
	public boolean isEmpty();

	/**
	 * 缓存中是否包含key指定的对象<br>
	 * 
	 * @param key
	 * @return
	 */
	public boolean containsKey(Object key);

	/**
	 * 指定值是否存在于缓存中<br>
	 * 
	 * @param value
	 * @return
	 */
	public boolean containsValue(Object value);
	
	/**
	 * 根据指定的key，从缓存中获取缓存中的对象<br>
	 * 
	 * @param key
	 * @return
	 */
	public V get(Object key);

	/**
	 * 向缓存中增加一对key-value<br>
	 * 
	 * @param key
	 * @param value
	 */
	public void put(K key, V value);

	/**
	 * 向缓存中插入多个key-value<br>
	 * 
	 * @param t
	 */
	public void putAll(Map<K, V> t);

	/**
	 * 清除key所代表的那一对元素<br>
	 * 
	 * @param key
	 * @return
	 */
	public V remove(Object key);

	/**
	 * 销毁Cache中的所有元素<br>
	 * 
	 */
	public void clear();

	/**
	 * 获得此缓存中的key集合<br>
	 * 
	 * @return
	 */
	public Set<K> keySet();

	/**
	 * 获取缓存的类型<br>
	 * @return
	 */
	public String getCacheType();
	
	/**
	 * 获取生成此缓存时的配置信息<br>
	 * 
	 * @return
	 * @see CacheProperty
	 */
	public CacheProperty getCacheConfig();

	/**
	 * 获取加载缓存数据时使用的装载器，此类可能用于预加载和穿透，需要实现ICacheLoader接口<br>
	 * @return
	 */
	public ICacheLoader<K,V> getCacheLoader();
}
