/*
 * Represents either one timed run (count 1) or a per-name total of many runs. StatisticManager
 * writes the package-private timing fields directly and calls add to fold each finished run into a
 * total. type and name are fixed at construction and identify the group a total belongs to.
 */
package com.allavan.common.statistic;

import java.io.Serializable;

/**
 * 描述：监控统计消息：一次运行（次数为1），或同名运行的汇总（次数和总执行时间）
 *
 */
public class StatisticMessage implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String type;

	private final String name;

	private String requestID;

	private String requestIP;

	private String userId;

	/** 开始时间（毫秒） */
	long beginTime;

	/** 本次运行的耗时（毫秒） */
	long elapsedTime;

	/** 运行次数 */
	long count;

	/** count次运行的总执行时间（毫秒） */
	long executeTime;

	/**
	 * count and executeTime start at 0, so a new total holds nothing until add is called.
	 */
	public StatisticMessage(String type, String name) {
		this.type = type;
		this.name = name;
	}

	/**
	 * 汇入同名的一次运行：次数加一，累计执行时间，其余取该次运行的值
	 */
	void add(StatisticMessage run) {
		// Adding runs of 30 and 50 ms to a new total gives count 2 and executeTime 80, while
		// elapsedTime ends at 50.
		count++;
		executeTime += run.elapsedTime;
		beginTime = run.beginTime;
		elapsedTime = run.elapsedTime;
		// The request id, IP and user are taken from the latest run added, so a total shows who
		// ran it last.
		requestID = run.requestID;
		requestIP = run.requestIP;
		userId = run.userId;
	}

	public String getType() {
		return type;
	}

	public String getName() {
		return name;
	}

	public long getCount() {
		return count;
	}

	public long getBeginTime() {
		return beginTime;
	}

	public long getElapsedTime() {
		return elapsedTime;
	}

	public long getExecuteTime() {
		return executeTime;
	}

	public String getRequestID() {
		return requestID;
	}

	public void setRequestID(String requestID) {
		this.requestID = requestID;
	}

	public void setRequestIP(String requestIP) {
		this.requestIP = requestIP;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}
}
