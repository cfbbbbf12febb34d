/*
 * A StatisticMessage whose category is fixed to "Sql"; callers supply only the name.
 */
package com.peldelia.ext.common.statistic;

import com.allavan.common.statistic.StatisticMessage;

/**
 * 描述：SQL执行的监控统计消息，类型为Sql，名称为 数据源名:SQL
 *
 */
public class SQLStatisticMessage extends StatisticMessage {

	private static final long serialVersionUID = 1L;

	public SQLStatisticMessage(String name) {
		super("Sql", name);
	}
}
