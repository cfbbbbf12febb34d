/*
 * Holds the scheduling error code string used by schedule code.
 */
package com.peldelia.ext.common.schedule;

/**
 * 异常Code常量定义.
 */
public class ExceptionConstant {

	private ExceptionConstant() {

	}

	/**
	 * 调度任务无法执行或调度器无法操作任务
	 */
	public static String SCHEDULING_13106030 = "13106030";

}
