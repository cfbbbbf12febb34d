/*
 * Wraps a Quartz JobExecutionContext for one running task. The constructor reads the task detail
 * from the job's data map. The task name falls back to the Quartz job name when no detail was
 * found. The result is read and written through the wrapped Quartz context, while a thrown
 * exception is kept in this object.
 */
package com.peldelia.ext.common.schedule;

import java.io.Serializable;

import org.quartz.JobDataMap;
import org.quartz.JobExecutionContext;

public class TaskExecutionContext implements Serializable {

	private static final long serialVersionUID = 3612297799363427708L;
	private JobExecutionContext executionContext = null;
	private ITaskDetail taskDetail = null;
	private Throwable taskExcuteException = null;

	public TaskExecutionContext(JobExecutionContext executionContext) {
		this.executionContext = executionContext;
		JobDataMap dataMap = this.executionContext.getJobDetail().getJobDataMap();
		Object detail = dataMap.get("__task_detail_info");
	    // A missing entry, or one that is not an ITaskDetail, leaves taskDetail null, so callers
	    // of getTaskDetail must handle null.
	    if( detail!= null && (detail instanceof ITaskDetail)){
	    	this.taskDetail = (ITaskDetail)detail;
	    }
	}

	public String getTaskName() {
	    if(this.taskDetail == null){
	    	return this.executionContext.getJobDetail().getName();
	    }
	    return this.taskDetail.getTaskName();
	}
	
	public JobExecutionContext getJobExecutionContext() {
		return this.executionContext;
	}
	/**
	 * 获取任务的详细信息
	 */
	public ITaskDetail getTaskDetail() {
	    return taskDetail;
	  }
	/**
	 * 获取任务执行后的返回结果
	 */
	public Object getResult() {
		return this.executionContext.getResult();
	}
	
	/**
	 * 设置任务执行后的返回结果
	 * @param result 任务返回结果
	 */
	public void setResult(Object result) {
		// The result is stored on the Quartz context rather than here, so getResult and the Quartz
		// context return the same value.
		this.executionContext.setResult(result);
	}
	
	/**
	 * 获取任务执行中的抛出的异常
	 */
	public Throwable getException() {
		return taskExcuteException;
	}
	
	/**
	 * 设置任务执行中的抛出的异常
	 * @param t 捕获到的异常信息
	 */
	public void setException(Throwable t) {
		taskExcuteException = t;
	}
}
