package com.allavan.common.schedule.mbean;

import com.peldelia.ext.common.schedule.ITaskDetail;
import com.peldelia.ext.common.schedule.ITaskListener;

import org.quartz.Job;

/**
 * Factory interface for task details; isStateful on every builder decides whether runs of one task
 * may overlap.
 */
public interface TaskFactoryMBean {

	/**
	 * 创建一个java方法类型的TaskDetail对象
	 * 
	 * @param taskName
	 *            任务名称
	 * @param taskClassName
	 *            java方法类名
	 * @param taskMethodName
	 *            调用的java方法名
	 * @param taskMethodArgs
	 *            java方法参数列表
	 * @param isStateful
	 *            执行任务时是否要禁止TASK的并行线程
	 * @return ITaskDetail
	 */
	public ITaskDetail createMethodTask(String taskName, String taskClassName, String taskMethodName,
			Object[] taskMethodArgs, boolean isStateful);

	/**
	 * 创建一个java方法类型的TaskDetail对象
	 * 
	 * @param taskName
	 *            任务全局名称
	 * @param taskClassName
	 *            java方法类名
	 * @param taskMethodName
	 *            java方法名
	 * @param taskMethodArgs
	 *            java方法参数列表
	 * @param listeners
	 *            任务状态监听器
	 * @param isStateful
	 *            执行任务时是否要禁止TASK的并行线程
	 * @return ITaskDetail
	 */
	public ITaskDetail createMethodTask(String taskName, String taskClassName, String taskMethodName,
			Object[] taskMethodArgs, ITaskListener[] listeners, boolean isStateful);

	/**
	 * 创建一个SCA Service类型的TaskDetail对象
	 * 
	 * @param taskName
	 *            任务全局名称
	 * @param serviceName
	 *            Service引用名
	 * @param serviceOperation
	 *            Service引用的服务operation名
	 * @param taskSCAArgs
	 *            SCA 服务的参数列表
	 * @param isStateful
	 *            执行任务时是否要禁止TASK的并行线程
	 * @return ITaskDetail
	 */
	public ITaskDetail createSCAServiceTask(String taskName, String serviceName, String serviceOperation,
			Object[] taskSCAArgs, boolean isStateful);

	/**
	 * 创建一个SCA Service类型的TaskDetail对象
	 * 
	 * @param taskName
	 *            任务全局名称
	 * @param serviceName
	 *            Service引用名
	 * @param serviceOperation
	 *            Service引用的服务operation名
	 * @param taskSCAArgs
	 *            SCA 服务的参数列表
	 * @param listeners
	 *            任务状态监听器
	 * @param isStateful
	 *            执行任务时是否要禁止TASK的并行线程
	 * @return ITaskDetail
	 */
	public ITaskDetail createSCAServiceTask(String taskName, String serviceName, String serviceOperation,
			Object[] taskSCAArgs, ITaskListener[] listeners, boolean isStateful);

	/**
	 * 创建一个业务流类型的TaskDetail对象
	 * 
	 * @param taskName
	 *            任务全局名称
	 * @param bizComponentName
	 *            业务流组件名
	 * @param bizName
	 *            业务流名称
	 * @param bizArgs
	 *            业务流参数列表
	 * @param isStateful
	 *            执行任务时是否要禁止TASK的并行线程
	 * @return ITaskDetail
	 */
	public ITaskDetail createLogicflowTask(String taskName, String bizComponentName, String bizName, Object[] bizArgs,
			boolean isStateful);

	/**
	 * 创建一个业务流类型的TaskDetail对象
	 * 
	 * @param taskName
	 *            任务全局名称
	 * @param bizComponentName
	 *            业务流组件名
	 * @param bizName
	 *            业务流名称
	 * @param bizArgs
	 *            业务流参数列表
	 * @param listeners
	 *            任务状态监听器
	 * @param isStateful
	 *            执行任务时是否要禁止TASK的并行线程
	 * @return ITaskDetail
	 */
	public ITaskDetail createLogicflowTask(String taskName, String bizComponentName, String bizName, Object[] bizArgs,
			ITaskListener[] listeners, boolean isStateful);

	/**
	 * 创建一个quartzjob类型的TaskDetail对象
	 * 
	 * @param taskName
	 *            任务全局名称
	 * @param quartzJob
	 *            quartzjob对象
	 * @return ITaskDetail
	 */
	public ITaskDetail createQuartzJobTask(String taskName, Job quartzJob);

}
