/*
 * Marks a task detail as a logic flow task for dispatch.
 */
package com.peldelia.common.schedule.impl.base;

/**
 * 表示业务流调度任务的详细信息。
 */
public class LogicflowTaskDetail extends BaseTaskDetail {

	private static final long serialVersionUID = -7543196971161533257L;

}
