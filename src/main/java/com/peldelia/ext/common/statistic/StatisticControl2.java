/*
 * Keeps one volatile process-wide flag that switches statistics on and off. It starts off.
 */
package com.peldelia.ext.common.statistic;

/**
 * 描述：监控统计的总开关
 *
 */
public class StatisticControl2 {

	private static volatile boolean open = false;

	/**
	 * 打开监控统计
	 */
	public static void openStatistic() {
		open = true;
	}

	/**
	 * 关闭监控统计
	 */
	public static void closeStatistic() {
		open = false;
	}

	/**
	 * @return 监控统计是否打开
	 */
	public static boolean isStatisticOpen() {
		return open;
	}
}
