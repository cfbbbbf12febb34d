/*
 * Cache error codes kept as public static string fields. Each field holds an eight-digit code, and
 * its Javadoc gives the matching message text, some with %s slots. Callers read the codes through
 * the class, never through an instance.
 */
package com.peldelia.ext.common.cache;

/**
 * 异常Code常量定义.
 */
public class ExceptionConstant {

	/**
	 * Private and empty, so no other class can create an instance and the codes are reached only
	 * through the static fields.
	 */
	private ExceptionConstant() {

	}

	/**
	 * 无效的配置项
	 */
	public static String CACHE_13100007 = "13100007";

	/**
	 * 缓存名称为空
	 */
	public static String CACHE_13100008 = "13100008";

	/**
	 * 根据指定的名称（%s），类型为：%s的缓存无法加载
	 */
	public static String CACHE_13100009 = "13100009";

	/**
	 * 根据指定的名称（%s）找到多个缓存，类型分别为：%s
	 */
	public static String CACHE_13100010 = "13100010";

	/**
	 * 无法选择正确的缓存提供商，找到多个缓存提供商
	 */
	public static String CACHE_13100020 = "13100020";

	/**
	 * 无法找到可用的缓存提供商
	 */
	public static String CACHE_13100030 = "13100030";

	/**
	 * 选择了多个缓存提供商，类型分别为：%s
	 */
	public static String CACHE_13100040 = "13100040";

	/**
	 * 无法找到指定类型（%s）的缓存提供商
	 */
	public static String CACHE_13100050 = "13100050";

	/**
	 * 无法加载指定的缓存
	 */
	public static String CACHE_13100060 = "13100060";

	/**
	 * 无法解析EOD的数据结果对象，{@link DataPackage }
	 */
	public static String CACHE_13100070 = "13100070";

	/**
	 * 无法自动判断返回的结果类型
	 */
	public static String CACHE_13100080 = "13100080";

	/**
	 * 无法关闭缓存%s
	 */
	public static String CACHE_13100081 = "13100081";

	/**
	 * 使用SQL加载缓存需要SQL语句，配置为%s
	 */
	public static String CACHE_13100090 = "13100090";

	/**
	 * 使用业务ID加载缓存需要配置业务ID
	 */
	public static String CACHE_13100100 = "13100100";

	/**
	 * 使用SQL加载缓存需要使用服务方式调用
	 */
	public static String CACHE_13100110 = "13100110";

	/**
	 * 使用业务ID加载缓存需要使用服务方式调用
	 */
	public static String CACHE_13100120 = "13100120";

}
