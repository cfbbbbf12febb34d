package com.allavan.common.connection.mbean;

/**
 * 缓存容器名常量定义
 */
public class CacheConstants {

    /**
     *  connection缓存名称
     */
    public static final String CONNECTION_CACHE_NAME ="_connection";
    
    /**
     *  statement缓存名称
     */
    public static final String STATEMENT_CACHE_NAME ="_statement";
    
    /**
     *  resultset缓存名称
     */
    public static final String RESULTSET_CACHE_NAME ="_resultset";
    
    /**
     *  频率缓存名称
     */
    public static final String FREQUENCY_CACHE_NAME ="_frequency";
    
    /**
     *  执行缓存名称
     */
    public static final String EXECUTION_CACHE_NAME ="_execution";
}
