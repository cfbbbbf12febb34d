/*
 * Holds the error code string for a contribution that names a data source it cannot resolve.
 */
package com.peldelia.ext.common.connection;

/**
 * 异常Code常量定义.
 */
public class ExceptionConstant {

	private ExceptionConstant() {

	}

	/**
	 * 构件（{0}）中找不到数据源（{1}）
	 */
	public static String UnknowDataSource_13102000 = "13102000";

}
