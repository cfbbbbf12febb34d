package com.allavan.common.cache;

import java.util.Map;

/**
 * 
 * 缓存数据装载器接口<br>
 * @param <K> 缓存的Key类型
 * @param <V> 缓存的value类型
 */
public interface ICacheLoader<K, V> {
	/**
	 * 预加载缓存数据<br>
	 * 
	 * @return
	 */
	public Map<K, V> preLoad();
	/**
	 * 根据指定的key获取对象
	 * 
	 * @param key
	 * @return
	 */
	public V get(Object key);	
	/**
	 * methods : 增加一对key-value
	 * @param key
	 * @param value
	 */
	public void put(K key, V value);	
	/**
	 * methods : 清除key所代表的那一对元素
	 * @param key
	 * @return
	 */
	public V remove(Object key);	
}
