package com.peldelia.ext.common.cache;

/**
 * 缓存内容发生变化的回调.
 *
 */

public interface CacheDataModificationListener<K,V> {

	/**
	 * 当缓存有新增，修改，删除时使用的回调.
	 * @param event  事件类型
	 */
	public void onModification(CacheDataModifiedEvent<K,V> event);
}
