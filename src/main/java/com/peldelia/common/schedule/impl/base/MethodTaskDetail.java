/*
 * Marks a task detail as a local class method task for dispatch.
 */
package com.peldelia.common.schedule.impl.base;

/**
 * 表示本地对象调度任务的详细信息。
 */
public class MethodTaskDetail extends BaseTaskDetail {
	private static final long serialVersionUID = -1367191630201284372L;

}
