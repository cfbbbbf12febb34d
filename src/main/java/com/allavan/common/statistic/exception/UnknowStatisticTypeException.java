/*
 * Unchecked error thrown by StatisticManager when a statistic type name is not registered.
 */
package com.allavan.common.statistic.exception;

/**
 * 描述：未知的监控统计类型
 *
 */
public class UnknowStatisticTypeException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public UnknowStatisticTypeException(String typeName) {
		super("Unknown statistic type: " + typeName);
	}
}
