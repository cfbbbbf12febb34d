/*
 * Holds the settings of one scheduled task as plain mutable properties: a task name, the target
 * name, operation and arguments to call, whether the task is stateful, and a list of listeners.
 * Setters store values as given, and getters hand back the same references, so callers share the
 * arguments array and the listener list.
 */
package com.peldelia.common.schedule.impl.base;

import com.peldelia.ext.common.schedule.ITaskDetail;
import com.peldelia.ext.common.schedule.ITaskListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 调度任务详细信息的基类，子类只表示任务的种类。
 */
public abstract class BaseTaskDetail implements ITaskDetail {

	private static final long serialVersionUID = 4204622396163945036L;

	private String taskName;

	private String targetName;

	private String targetOperation;

	private Object[] targetArgs;

	/**
	 * Starts empty rather than null, so addTaskListener and callers of getTaskListeners need no
	 * null check.
	 */
	private List<ITaskListener> taskListeners = new ArrayList<ITaskListener>();

	private boolean stateful;

	public String getTaskName() {
		return taskName;
	}

	public void setTaskName(String taskName) {
		this.taskName = taskName;
	}

	public String getTargetName() {
		return targetName;
	}

	public void setTargetName(String targetName) {
		this.targetName = targetName;
	}

	public String getTargetOperation() {
		return targetOperation;
	}

	public void setTargetOperation(String targetOperation) {
		this.targetOperation = targetOperation;
	}

	public Object[] getTargetArgs() {
		return targetArgs;
	}

	public void setTargetArgs(Object[] targetArgs) {
		this.targetArgs = targetArgs;
	}

	public List<ITaskListener> getTaskListeners() {
		return taskListeners;
	}

	public void addTaskListener(ITaskListener listener) {
		taskListeners.add(listener);
	}

	public boolean isStateful() {
		return stateful;
	}

	public void setStateful(boolean stateful) {
		this.stateful = stateful;
	}
}
