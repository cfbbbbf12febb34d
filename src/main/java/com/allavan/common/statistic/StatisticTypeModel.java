/*
 * Describes one statistic type as a serializable value. Its status is read against the literal
 * "open" by StatisticTypeManager, and its queue length caps the lists StatisticManager returns.
 */
package com.allavan.common.statistic;

import java.io.Serializable;

/**
 * 描述：监控统计类型：名称、显示名称、状态（open/close）、队列长度
 *
 */
public class StatisticTypeModel implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;

	private String displayName;

	/**
	 * The constructor accepts any string, while setOpen writes only "open" or "close".
	 */
	private String status;

	private int queueLength;

	public StatisticTypeModel(String name, String displayName, String status,
			int queueLength) {
		this.name = name;
		this.displayName = displayName;
		this.status = status;
		this.queueLength = queueLength;
	}

	/**
	 * 打开或关闭该类型，状态随之为open或close
	 */
	public void setOpen(boolean open) {
		this.status = open ? "open" : "close";
	}

	public String getName() {
		return name;
	}

	public String getDisplayName() {
		return displayName;
	}

	public String getStatus() {
		return status;
	}

	public int getQueueLength() {
		return queueLength;
	}

	/**
	 * No range check; a value of 0 or less makes StatisticManager return empty top lists for this
	 * type.
	 */
	public void setQueueLength(int queueLength) {
		this.queueLength = queueLength;
	}
}
