package com.allavan.common.schedule.mbean;

import com.peldelia.ext.common.schedule.ITrigger;

import java.util.Date;

/**
 * Builders return ITrigger wrappers; in the overloads taking them, a null startTime means start
 * from submission and a null endTime means run until the task is deleted.
 */
public interface TriggerFactoryMBean {

	/**
	 * 判断一个trigger是否还可以被触发
	 */
	public boolean isTriggerCanFire(ITrigger trigger);

	/**
	 * 获取固定时间触发触发器
	 * 
	 * @param times
	 *            在这些指定时间执行 TASK
	 * @return ITrigger[]
	 */
	public ITrigger[] createFixTimeTrigger(Date[] times);

	/**
	 * 获取一个立即执行的触发器对象
	 * 
	 * @param intervalInMillSeconds
	 *            时间间隔，单位：毫秒
	 * @param repeatCount
	 *            重复执行次数
	 * @return ITrigger
	 */
	public ITrigger createImmediateTrigger(long intervalInMillSeconds, int repeatCount);

	/**
	 * 获取一个立即执行的触发器对象
	 * 
	 * @param intervalInMillSeconds
	 *            执行时的时间间隔，单位：毫秒
	 * @param repeatCount
	 *            重复执行次数
	 * @param startTime
	 *            定时器任务开始时间。如果为null则是从申请定时器任务时起。
	 * @param endTime
	 *            定时器任务结束时间。如果为null则不会结束，直到定时器任务被删除后才会停止执行
	 * @return ITrigger
	 */
	public ITrigger createImmediateTrigger(long intervalInMillSeconds, int repeatCount, Date startTime, Date endTime);

	/**
	 * 获取一个固定间隔时间触发的触发器
	 * 
	 * @param intervalInSeconds
	 *            执行的秒时间间隔
	 * @return ITrigger
	 */
	public ITrigger createSecondIntervalTrigger(int intervalInSeconds);

	/**
	 * 获取一个固定间隔时间触发的触发器
	 * 
	 * @param intervalInSeconds
	 *            执行的秒时间间隔
	 * @param repeatCount
	 *            重复执行次数
	 * @return ITrigger
	 */
	public ITrigger createSecondIntervalTrigger(int intervalInSeconds, int repeatCount);

	/**
	 * 获取一个固定间隔时间触发的触发器
	 * 
	 * @param intervalInSeconds
	 *            执行的秒时间间隔
	 * @param repeatCount
	 *            重复执行次数
	 * @param startTime
	 *            定时器任务开始时间。如果为null则是从申请定时器任务时起。
	 * @param endTime
	 *            定时器任务结束时间。如果为null则不会结束，直到定时器任务被删除后才会停止执行
	 * @return ITrigger
	 */
	public ITrigger createSecondIntervalTrigger(int intervalInSeconds, int repeatCount, Date startTime, Date endTime);

	/**
	 * 创建一个分钟级间隔执行触发器。
	 * 
	 * @param intervalInMinutes
	 *            间隔执行分钟数。
	 * @return ITrigger
	 */
	public ITrigger createMinuteIntervalTrigger(int intervalInMinutes);

	/**
	 * 创建一个分钟级间隔执行触发器。
	 * 
	 * @param intervalInMinutes
	 *            间隔执行分钟数。
	 * @param repeatCount
	 *            重复执行次数
	 * @return ITrigger
	 */
	public ITrigger createMinuteIntervalTrigger(int intervalInMinutes, int repeatCount);

	/**
	 * 创建一个分钟级间隔执行触发器。
	 * 
	 * @param intervalInMinutes
	 *            间隔执行分钟数。
	 * @param repeatCount
	 *            重复执行次数
	 * @param startTime
	 *            定时器任务开始时间。如果为null则是从申请定时器任务时起。
	 * @param endTime
	 *            定时器任务结束时间。如果为null则不会结束，直到定时器任务被删除后才会停止执行
	 * @return ITrigger
	 */
	public ITrigger createMinuteIntervalTrigger(int intervalInMinutes, int repeatCount, Date startTime, Date endTime);

	/**
	 * 创建一个小时级间隔执行触发器。
	 * 
	 * @param intervalInHours
	 *            间隔执行小时数。
	 * @return ITrigger
	 */
	public ITrigger createHourIntervalTrigger(int intervalInHours);

	/**
	 * 创建一个小时级间隔执行触发器。
	 * 
	 * @param intervalInHours
	 *            间隔执行小时数。
	 * @param repeatCount
	 *            重复次数
	 * @return ITrigger
	 */
	public ITrigger createHourIntervalTrigger(int intervalInHours, int repeatCount);

	/**
	 * 创建一个小时级间隔执行触发器。
	 * 
	 * @param intervalInHours
	 *            间隔执行小时数。
	 * @param repeatCount
	 *            重复次数
	 * @param startTime
	 *            定时器任务开始时间。如果为null则是从申请定时器任务时起。
	 * @param endTime
	 *            定时器任务结束时间。如果为null则不会结束，直到定时器任务被删除后才会停止执行
	 * @return ITrigger
	 */
	public ITrigger createHourIntervalTrigger(int intervalInHours, int repeatCount, Date startTime, Date endTime);

	/**
	 * 创建一个天级间隔触发器。
	 * 
	 * @param hour
	 *            小时，使用24小时制。
	 * @param minute
	 *            分钟。
	 * @return ITrigger
	 */
	public ITrigger createDailyTrigger(int hour, int minute);

	/**
	 * 创建一个天级间隔触发器。
	 * 
	 * @param hour
	 *            小时，使用24小时制。
	 * @param minute
	 *            分钟。
	 * @param startTime
	 *            定时器任务开始时间。如果为null则是从申请定时器任务时起。
	 * @param endTime
	 *            定时器任务结束时间。如果为null则不会结束，直到定时器任务被删除后才会停止执行
	 * @return ITrigger
	 */
	public ITrigger createDailyTrigger(int hour, int minute, Date startTime, Date endTime);

	/**
	 * 创建一个周级间隔执行触发器。
	 * 
	 * @param dayOfWeek
	 *            一周内的哪天开始，取值1-7,1为周日,以此类推
	 * @param hour
	 *            小时，使用24小时制.
	 * @param minute
	 *            分钟。
	 * @return ITrigger
	 */
	public ITrigger createWeeklyTrigger(int dayOfWeek, int hour, int minute);

	/**
	 * 创建一个月级间隔执行触发器。
	 * 
	 * @param dayOfMonth
	 *            在每个月中的哪一天执行，1-31
	 * @param hour
	 *            小时，使用24小时制.
	 * @param minute
	 *            分钟。
	 * @return ITrigger
	 */
	public ITrigger createMonthlyTrigger(int dayOfMonth, int hour, int minute);

	/**
	 * 获取通用的定时触发器，cron表达式为String类型。
	 * 
	 * @param cronExpression
	 *            Cron表达式
	 * @return ITrigger
	 */
	public ITrigger createCommonTrigger(String cronExpression);

	/**
	 * 获取通用的定时触发器，cron表达式为String类型。
	 * 
	 * @param cronExpression
	 *            Cron表达式
	 * @param startTime
	 *            定时器任务开始时间。如果为null则是从申请定时器任务时起。
	 * @param endTime
	 *            定时器任务结束时间。如果为null则不会结束，直到定时器任务被删除后才会停止执行
	 * @return ITrigger
	 */
	public ITrigger createCommonTrigger(String cronExpression, Date startTime, Date endTime);

}
