/*
 * Declares the management interface that EnhancedTriggerFactory implements. It has one query
 * telling whether a trigger will still fire, plus create methods returning ITrigger values for
 * fixed-time, interval, calendar and cron schedules. Every create method takes misfireInstruction
 * as its last argument. Overloads with a window take startTime and endTime just before it.
 */
package com.allavan.common.schedule.mbean;

import com.peldelia.ext.common.schedule.ITrigger;

import java.util.Date;

/**
 * 
 * 创建framework中定义的Trigger实例的工厂类
 * 
 * @see com.peldelia.ext.common.schedule.ITrigger
 */
public interface EnhancedTriggerFactoryMBean {

	/**
	 * EnhancedTriggerFactory answers false for a trigger with no Quartz trigger, no firing after
	 * the current time, or any error while checking.
	 */
	public boolean isTriggerCanFire(ITrigger trigger) ;
	
	/**
	 * This is the only create method that returns an array.
	 */
	public  ITrigger[] createFixTimeTrigger(Date[] fixTimes, int misfireInstruction) ;

	/**
	 * The interval is in milliseconds.
	 */
	public ITrigger createImmediateTrigger(long intervalInMillSeconds,  int repeatCount,int misfireInstruction) ;

	public ITrigger createImmediateTrigger(long intervalInMillSeconds,  int repeatCount, Date startTime, Date endTime,int misfireInstruction) ;

	/**
	 * Overloads without repeatCount leave the number of repeats to the implementation.
	 */
	public ITrigger createSecondIntervalTrigger(int intervalInSeconds, int misfireInstruction) ;

	public ITrigger createSecondIntervalTrigger(int intervalInSeconds,  int repeatCount,int misfireInstruction) ;

	public ITrigger createSecondIntervalTrigger(int intervalInSeconds,  int repeatCount, Date startTime, Date endTime,int misfireInstruction) ;

	public ITrigger createMinuteIntervalTrigger(int intervalInMinutes, int misfireInstruction) ;

	public ITrigger createMinuteIntervalTrigger(int intervalInMinutes,  int repeatCount,int misfireInstruction) ;

	public ITrigger createMinuteIntervalTrigger(int intervalInMinutes,  int repeatCount, Date startTime, Date endTime,int misfireInstruction) ;

	public ITrigger createHourIntervalTrigger(int intervalInHours, int misfireInstruction) ;

	public ITrigger createHourIntervalTrigger(int intervalInHours,  int repeatCount,int misfireInstruction) ;

	public ITrigger createHourIntervalTrigger(int intervalInHours,  int repeatCount, Date startTime, Date endTime,int misfireInstruction) ;

	/**
	 * EnhancedTriggerFactory does not range-check hour and minute before delegating.
	 */
	public ITrigger createDailyTrigger(int hour, int minute, int misfireInstruction) ;

	public ITrigger createDailyTrigger(int hour, int minute, Date startTime, Date endTime,int misfireInstruction) ;

	public ITrigger createWeeklyTrigger(int dayOfWeek, int hour, int minute,int misfireInstruction) ;

	public ITrigger createMonthlyTrigger(int dayOfMonth, int hour, int minute,int misfireInstruction) ;

	/**
	 * The implementation hands the cron string on without parsing it.
	 */
	public ITrigger createCommonTrigger(String cronExpression,int misfireInstruction) ;

	public ITrigger createCommonTrigger(String cronExpression, Date startTime, Date endTime,int misfireInstruction) ;
}
