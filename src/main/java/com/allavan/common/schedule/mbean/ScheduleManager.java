/*
 * Exposes management operations on named schedulers. Each operation looks up the instance by name
 * in SchedulerCache and forwards the call, returning the instance's result unchanged; the class
 * itself holds no state. The no-argument start and stop target the scheduler registered as
 * "default". Data-source checking is two steps: validateDataSource first resolves the scheduler's
 * data source name, then probes it through isDataSourceAvailable.
 */
package com.allavan.common.schedule.mbean;

import com.allavan.system.utility.StringUtil;
import com.peldelia.common.schedule.impl.QuartzTableHelper;
import com.peldelia.common.schedule.impl.SchedulerCache;
import com.peldelia.ext.common.schedule.ITaskDetail;
import com.peldelia.ext.common.schedule.ITrigger;
import com.peldelia.ext.common.schedule.ScheduleRuntimeException;

import java.sql.Connection;
import java.util.List;
import java.util.Map;

import org.quartz.SchedulerException;

public class ScheduleManager implements ScheduleManagerMBean {

	/**
	 * Names come straight from SchedulerCache, so they are the keys that the other methods accept
	 * as schedulerName.
	 */
	public String[] getAllSchedulers() {
		return SchedulerCache.keys();
	}

	public boolean schedulerStarted(String schedulerName) {
		return SchedulerCache.getSchedulerInstance(schedulerName).isStarted();
	}

	public boolean startScheduler(String schedulerName) {
		return SchedulerCache.getSchedulerInstance(schedulerName).start();
	}

	public boolean stopScheduler(String schedulerName) {
		return SchedulerCache.getSchedulerInstance(schedulerName).stop();
	}

	/**
	 * Works only if a scheduler is registered under the name "default".
	 */
	public boolean startScheduler() {
		return startScheduler("default");
	}

	public boolean stopScheduler() {
		return stopScheduler("default");
	}

	public String dataSourceName(String schedulerName) {
		return SchedulerCache.getSchedulerInstance(schedulerName).getDatasourceName();
	}

	public boolean validateDataSource(String schedulerName) {
		return isDataSourceAvailable(dataSourceName(schedulerName));
	}

	/**
	 * A null or blank name counts as available without any probe, so a scheduler with no data
	 * source configured passes validateDataSource. Otherwise, any exception from checkDatasource
	 * yields false, and a returned connection is closed in the finally block. Errors from close
	 * are swallowed so that a successful probe still returns true.
	 */
	public boolean isDataSourceAvailable(String datasourceName) {
		if (StringUtil.isNullOrBlank(datasourceName)) {
			return true;
		} else {
			Connection conn = null;
			try {
				conn = QuartzTableHelper.checkDatasource(datasourceName);
			} catch (Exception e) {
				return false;
			} finally {
				try {
					if (conn != null) {
						conn.close();
					}
				} catch (Exception ignore) {
				}
			}
			return true;
		}
	}

	public void addTask(String schedulerName, ITaskDetail taskDetail) throws ScheduleRuntimeException {
		SchedulerCache.getSchedulerInstance(schedulerName).addTask(taskDetail);
	}

	public void addTrigger(String schedulerName, String taskName, ITrigger[] triggers) throws ScheduleRuntimeException {
		SchedulerCache.getSchedulerInstance(schedulerName).addTrigger(taskName, triggers);
	}

	public void addTask(String schedulerName, ITaskDetail taskDetail, ITrigger trigger)
			throws ScheduleRuntimeException {
		SchedulerCache.getSchedulerInstance(schedulerName).addTask(taskDetail, trigger);
	}

	public void addTask(String schedulerName, ITaskDetail taskDetail, ITrigger[] triggers)
			throws ScheduleRuntimeException {
		SchedulerCache.getSchedulerInstance(schedulerName).addTask(taskDetail, triggers);
	}

	/**
	 * isReplace and isLanchingAtOnce are passed through unchanged; this overload does no checking
	 * of its own.
	 */
	public void addTask(String schedulerName, ITaskDetail taskDetail, ITrigger[] triggers, boolean isReplace,
			boolean isLanchingAtOnce) throws ScheduleRuntimeException {
		SchedulerCache.getSchedulerInstance(schedulerName).addTask(taskDetail, triggers, isReplace, isLanchingAtOnce);
	}

	public void updateTask(String schedulerName, String taskName, ITrigger trigger) throws ScheduleRuntimeException {
		SchedulerCache.getSchedulerInstance(schedulerName).updateTask(taskName, trigger);
	}

	public void updateTask(String schedulerName, String taskName, ITrigger[] triggers) throws ScheduleRuntimeException {
		SchedulerCache.getSchedulerInstance(schedulerName).updateTask(taskName, triggers);
	}

	public void updateTask(String schedulerName, String taskName, ITrigger[] triggers, boolean isLanchingAtOnce)
			throws ScheduleRuntimeException {
		SchedulerCache.getSchedulerInstance(schedulerName).updateTask(taskName, triggers, isLanchingAtOnce);
	}

	public void deleteTask(String schedulerName, String taskName) throws ScheduleRuntimeException {
		SchedulerCache.getSchedulerInstance(schedulerName).deleteTask(taskName);
	}

	public void deleteTask(String schedulerName) throws ScheduleRuntimeException {
		SchedulerCache.getSchedulerInstance(schedulerName).deleteTask();
	}

	public String[] allTaskNames(String schedulerName) throws ScheduleRuntimeException {
		return SchedulerCache.getSchedulerInstance(schedulerName).getAllTaskName();
	}

	public void pauseTask(String schedulerName, String taskName) throws ScheduleRuntimeException {
		SchedulerCache.getSchedulerInstance(schedulerName).pauseTask(taskName);
	}

	/**
	 * Unlike its sibling operations, this declares Quartz's checked SchedulerException instead of
	 * ScheduleRuntimeException, so callers must catch or declare it.
	 */
	public void pauseTask(String schedulerName) throws SchedulerException {
		SchedulerCache.getSchedulerInstance(schedulerName).pauseTask();
	}

	public void resumeTask(String schedulerName, String taskName) throws ScheduleRuntimeException {
		SchedulerCache.getSchedulerInstance(schedulerName).resumeTask(taskName);
	}

	public void resumeTask(String schedulerName) throws ScheduleRuntimeException {
		SchedulerCache.getSchedulerInstance(schedulerName).resumeTask();
	}

	/**
	 * state is forwarded as a raw int. ScheduleManagerMBean declares STATE_NORMAL through
	 * STATE_ERROR as 0 to 3.
	 */
	public String[] stateTaskNames(String schedulerName, int state) {
		return SchedulerCache.getSchedulerInstance(schedulerName).getStateTaskNames(state);
	}

	/**
	 * Passes false as the second argument, the same value allTaskDetails uses, so single and bulk
	 * detail queries behave alike.
	 */
	public Map<String, Object> taskDetail(String schedulerName, String taskName) {
		return SchedulerCache.getSchedulerInstance(schedulerName).getTaskDetail(taskName, false);
	}

	public List<Map<String, Object>> allTaskDetails(String schedulerName) {
		return SchedulerCache.getSchedulerInstance(schedulerName).getAllTaskDetail(false);
	}

}
