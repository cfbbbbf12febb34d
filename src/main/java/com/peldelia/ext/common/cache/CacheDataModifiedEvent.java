package com.peldelia.ext.common.cache;

/**
 * 缓存内容发生变化的事件，见CacheDataModificationListener.
 */
public class CacheDataModifiedEvent<K, V> {
}
