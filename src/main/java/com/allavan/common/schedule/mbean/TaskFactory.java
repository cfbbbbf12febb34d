/*
 * Builds ITaskDetail objects for four kinds of task: Java method, SCA service, logic flow and
 * Quartz job. Each method forwards its arguments unchanged to the matching static method, without
 * validation. The method, SCA and logic-flow kinds each come in a pair of overloads: one without
 * listeners, and one taking an ITaskListener array placed before isStateful.
 */
package com.allavan.common.schedule.mbean;

import com.peldelia.ext.common.schedule.ITaskDetail;
import com.peldelia.ext.common.schedule.ITaskListener;

import org.quartz.Job;

/**
 * 定时器任务工厂，委托 com.peldelia.ext.common.schedule.TaskFactory 创建各类任务。
 */
public class TaskFactory implements TaskFactoryMBean {

	/**
	 * The fully qualified name is required because this class has the same simple name,
	 * TaskFactory, so an unqualified call would resolve to this class.
	 */
	public ITaskDetail createMethodTask(String taskName, String taskClassName, String taskMethodName,
			Object[] taskMethodArgs, boolean isStateful) {
		return com.peldelia.ext.common.schedule.TaskFactory.getMethodTask(taskName, taskClassName, taskMethodName,
				taskMethodArgs, isStateful);
	}

	/**
	 * The listener array is handed over as given; an empty or null array goes through unchanged.
	 */
	public ITaskDetail createMethodTask(String taskName, String taskClassName, String taskMethodName,
			Object[] taskMethodArgs, ITaskListener[] listeners, boolean isStateful) {
		return com.peldelia.ext.common.schedule.TaskFactory.getMethodTask(taskName, taskClassName, taskMethodName,
				taskMethodArgs, listeners, isStateful);
	}

	public ITaskDetail createSCAServiceTask(String taskName, String serviceName, String serviceOperation,
			Object[] taskSCAArgs, boolean isStateful) {
		return com.peldelia.ext.common.schedule.TaskFactory.getSCAServiceTask(taskName, serviceName, serviceOperation,
				taskSCAArgs, isStateful);
	}

	public ITaskDetail createSCAServiceTask(String taskName, String serviceName, String serviceOperation,
			Object[] taskSCAArgs, ITaskListener[] listeners, boolean isStateful) {
		return com.peldelia.ext.common.schedule.TaskFactory.getSCAServiceTask(taskName, serviceName, serviceOperation,
				taskSCAArgs, listeners, isStateful);
	}

	public ITaskDetail createLogicflowTask(String taskName, String bizComponentName, String bizName,
			Object[] bizArgs, boolean isStateful) {
		return com.peldelia.ext.common.schedule.TaskFactory.getLogicflowTask(taskName, bizComponentName, bizName,
				bizArgs, isStateful);
	}

	public ITaskDetail createLogicflowTask(String taskName, String bizComponentName, String bizName,
			Object[] bizArgs, ITaskListener[] listeners, boolean isStateful) {
		return com.peldelia.ext.common.schedule.TaskFactory.getLogicflowTask(taskName, bizComponentName, bizName,
				bizArgs, listeners, isStateful);
	}

	/**
	 * Unlike the other kinds, this takes a ready Job instance and has no isStateful parameter, so
	 * any concurrency setting is left to the delegate.
	 */
	public ITaskDetail createQuartzJobTask(String taskName, Job quartzJob) {
		return com.peldelia.ext.common.schedule.TaskFactory.getQuartzJobTask(taskName, quartzJob);
	}

}
