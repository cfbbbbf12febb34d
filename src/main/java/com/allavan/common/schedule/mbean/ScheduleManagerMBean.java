package com.allavan.common.schedule.mbean;

import com.peldelia.ext.common.schedule.ITaskDetail;
import com.peldelia.ext.common.schedule.ITrigger;
import com.peldelia.ext.common.schedule.ScheduleRuntimeException;

import java.util.List;
import java.util.Map;

import org.quartz.SchedulerException;

/**
 * Management interface for the named schedulers; every operation except isDataSourceAvailable
 * takes the scheduler name first.
 */
public interface ScheduleManagerMBean {

	// 定时器状态常量定义
	public static final int STATE_NORMAL = 0;
	// 暂停
	public static final int STATE_PAUSED = 1;
	// 已完成
	public static final int STATE_COMPLETE = 2;
	// 错误
	public static final int STATE_ERROR = 3;

	// 任务类型常量定义
	// 第三方服务任务
	public static final int TASK_TYPE_SERVICE = 1;
	// EOS逻辑流任务
	public static final int TASK_TYPE_LOGICFLOW = 2;
	// 普通JAVA类方法任务
	public static final int TASK_TYPE_JAVA = 3;
	// Quartz任务
	public static final int TASK_TYPE_QUARTZ = 4;
	// 其它任务
	public static final int TASK_TYPE_OTHER = 5;

	/**
	 * Names of all schedulers currently held in the cache.
	 */
	public String[] getAllSchedulers();

	/**
	 * 定时器是否已启动。
	 * 
	 * @return 返回定时器是否已启动
	 */
	public boolean schedulerStarted(String schedulerName);

	/**
	 * 启动定时器任务。
	 * 
	 * @return 返回定时器启动是否成功
	 */
	public boolean startScheduler(String schedulerName);

	/**
	 * 停止定时器任务。
	 * 
	 * @return 返回定时器停止是否成功
	 */
	public boolean stopScheduler(String schedulerName);

	/**
	 * Data source name configured for the scheduler; may be blank when none is set.
	 */
	public String dataSourceName(String schedulerName);

	/**
	 * True when the scheduler's data source can be reached, or when it has none.
	 */
	public boolean validateDataSource(String schedulerName);

	/**
	 * True for a null or blank name; otherwise true only if a connection could be obtained.
	 */
	public boolean isDataSourceAvailable(String datasourceName);

	/**
	 * 添加定时器任务，但不添加Trigger
	 * 
	 * @param taskDetail
	 *            任务信息描述对象。
	 */
	public void addTask(String schedulerName, ITaskDetail taskDetail) throws ScheduleRuntimeException;

	/**
	 * 添加多个触发器给定时器任务。
	 * 
	 * @param taskName
	 *            任务全局名称。
	 * @param triggers
	 *            触发器对象。
	 */
	public void addTrigger(String schedulerName, String taskName, ITrigger[] triggers) throws ScheduleRuntimeException;

	/**
	 * 添加定时器任务。
	 * 
	 * @param taskDetail
	 *            任务信息描述对象。
	 * @param trigger
	 *            触发器对象。
	 */
	public void addTask(String schedulerName, ITaskDetail taskDetail, ITrigger trigger) throws ScheduleRuntimeException;

	/**
	 * 添加定时器任务。
	 * 
	 * @param taskDetail
	 *            任务信息描述对象。
	 * @param triggers
	 *            触发器对象。
	 */
	public void addTask(String schedulerName, ITaskDetail taskDetail, ITrigger[] triggers)
			throws ScheduleRuntimeException;

	/**
	 * 添加定时器任务。
	 * 
	 * @param taskDetail
	 *            任务信息描述对象。
	 * @param triggers
	 *            触发器对象数组。
	 * @param isReplace
	 *            若已经存在同名的TASK，则替换成当前的或者保持不变。
	 * @param isLanchingAtOnce
	 *            如果isReplace=true,则在添加TASK时立刻执行该TASK
	 */
	public void addTask(String schedulerName, ITaskDetail taskDetail, ITrigger[] triggers, boolean isReplace,
			boolean isLanchingAtOnce) throws ScheduleRuntimeException;

	/**
	 * 更新触发器任务
	 * 
	 * @param taskName
	 *            任务全局名称。
	 * @param trigger
	 *            触发器对象。
	 */
	public void updateTask(String schedulerName, String taskName, ITrigger trigger) throws ScheduleRuntimeException;

	/**
	 * 更新触发器任务
	 * 
	 * @param taskName
	 *            任务全局名称。
	 * @param triggers
	 *            触发器对象数组。
	 */
	public void updateTask(String schedulerName, String taskName, ITrigger[] triggers) throws ScheduleRuntimeException;

	/**
	 * 更新触发器任务
	 * 
	 * @param taskName
	 *            任务全局名称。
	 * @param triggers
	 *            触发器对象数组。
	 * @param isLanchingAtOnce
	 *            是否立刻执行该TASK。
	 */
	public void updateTask(String schedulerName, String taskName, ITrigger[] triggers, boolean isLanchingAtOnce)
			throws ScheduleRuntimeException;

	/**
	 * 删除定时器任务
	 * 
	 * @param taskName
	 *            定时器任务名称
	 */
	public void deleteTask(String schedulerName, String taskName) throws ScheduleRuntimeException;

	/**
	 * 删除所有定时器任务
	 */
	public void deleteTask(String schedulerName) throws ScheduleRuntimeException;

	/**
	 * 获取所有定时器TASK的任务全局名称列表
	 * 
	 * @return String数组
	 */
	public String[] allTaskNames(String schedulerName) throws ScheduleRuntimeException;

	/**
	 * 暂停Task执行。
	 * 
	 * @param taskName
	 *            任务全局名称。
	 */
	public void pauseTask(String schedulerName, String taskName) throws ScheduleRuntimeException;

	/**
	 * 暂停所有Task执行。
	 */
	public void pauseTask(String schedulerName) throws SchedulerException;

	/**
	 * 继续Task执行。
	 * 
	 * @param taskName
	 *            任务全局名称。
	 */
	public void resumeTask(String schedulerName, String taskName) throws ScheduleRuntimeException;

	/**
	 * 继续所有Task执行。
	 */
	public void resumeTask(String schedulerName) throws ScheduleRuntimeException;

	/**
	 * 获取处于指定状态的任务。
	 * 
	 * @return task名字数组
	 */
	public String[] stateTaskNames(String schedulerName, int state);

	/**
	 * 获取Task的详细信息。
	 * 
	 * @param taskName
	 *            任务全局名称。
	 * @return 返回task详细信息构成的Map
	 */
	public Map<String, Object> taskDetail(String schedulerName, String taskName);

	/**
	 * 获取所有Task的详细信息。
	 * 
	 * @return 返回所有task详细信息构成的List，每个task用一个Map表示。
	 */
	public List<Map<String, Object>> allTaskDetails(String schedulerName);
}
