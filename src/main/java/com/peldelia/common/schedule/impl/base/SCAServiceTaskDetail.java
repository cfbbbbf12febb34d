/*
 * Marks a task detail as an SCA service task for dispatch.
 */
package com.peldelia.common.schedule.impl.base;

/**
 * 表示SCA服务调度任务的详细信息。
 */
public class SCAServiceTaskDetail extends BaseTaskDetail {

	private static final long serialVersionUID = -7035824291462815488L;

}
