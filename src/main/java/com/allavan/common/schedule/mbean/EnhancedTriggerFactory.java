/*
 * Serves, as an MBean, a check of whether a trigger still has a future firing and create methods
 * for fixed-time, interval, daily, weekly, monthly and cron triggers. The class holds no state.
 * Each create method passes its arguments in the same order to the matching get method, so any
 * validation or defaulting of intervals, counts, times and misfire instructions happens there.
 * Only isTriggerCanFire has logic of its own.
 */
package com.allavan.common.schedule.mbean;

import com.peldelia.ext.common.schedule.ITrigger;

import java.util.Date;

import org.quartz.Trigger;

/**
 * 
 * 创建framework中定义的Trigger实例的工厂类
 * 
 *
 */
public class EnhancedTriggerFactory implements EnhancedTriggerFactoryMBean {
	/**
	 * Exposes the shared trigger factory as an MBean. Every create method delegates unchanged to
	 * com.peldelia.ext.common.schedule.EnhancedTriggerFactory.
	 */
	@Override
	public boolean isTriggerCanFire(ITrigger trigger) {
		// The check works on a clone rather than the caller's trigger. A null Quartz trigger, or
		// any throwable including one from clone, yields false.
		try {
			@SuppressWarnings("deprecation")
			Trigger quartzTrigger = trigger.clone().getTrigger();
			if (quartzTrigger == null) {
				return false;
			}
			// Quartz's getFireTimeAfter returns null when the trigger will not fire after the
			// given time. For example, a fixed-time trigger whose last time has passed answers
			// false.
			if (quartzTrigger.getFireTimeAfter(new Date()) != null) {
				return true;
			}
			return false;
		} catch (Throwable ignore) {
			return false;
		}
	}
	
	@Override
	public ITrigger[] createFixTimeTrigger(Date[] times, int misfireInstruction) {
		// Several times go in and an array comes back, unlike the other create methods, which each
		// return one trigger.
		return com.peldelia.ext.common.schedule.EnhancedTriggerFactory.getFixTimeTrigger(times,misfireInstruction);
	}
	@Override
	public ITrigger createImmediateTrigger(long intervalInMillSeconds,  int repeatCount,int misfireInstruction) {
		// The interval is in milliseconds. For example, 5000 means 5 seconds between firings.
		return com.peldelia.ext.common.schedule.EnhancedTriggerFactory.getImmediateTrigger(intervalInMillSeconds,repeatCount,misfireInstruction);
	}
	/**
	 * The start and end window is passed along unchecked; how a null start or end is treated is
	 * decided by the delegate.
	 */
	@Override
	public ITrigger createImmediateTrigger(long intervalInMillSeconds, int repeatCount, Date startTime, Date endTime, int misfireInstruction) {
		return  com.peldelia.ext.common.schedule.EnhancedTriggerFactory.getImmediateTrigger(intervalInMillSeconds,repeatCount,startTime,endTime,misfireInstruction);
	}

	/**
	 * No repeat count is passed in the two-argument interval overloads, so the delegate chooses
	 * it.
	 */
	@Override
	public ITrigger createSecondIntervalTrigger(int intervalInSeconds, int misfireInstruction) {
		return  com.peldelia.ext.common.schedule.EnhancedTriggerFactory.getSecondIntervalTrigger(intervalInSeconds,misfireInstruction);
	}
	
	@Override
	public ITrigger createSecondIntervalTrigger(int intervalInSeconds,  int repeatCount,int misfireInstruction) {
		return    com.peldelia.ext.common.schedule.EnhancedTriggerFactory.getSecondIntervalTrigger(intervalInSeconds,repeatCount,misfireInstruction);
	}

	@Override
	public ITrigger createSecondIntervalTrigger(int intervalInSeconds,int repeatCount, Date startTime, Date endTime,int misfireInstruction) {
		return  com.peldelia.ext.common.schedule.EnhancedTriggerFactory.getSecondIntervalTrigger(intervalInSeconds,repeatCount,startTime,endTime,misfireInstruction);
	}

	@Override
	public ITrigger createMinuteIntervalTrigger(int intervalInMinutes, int misfireInstruction) {
		return    com.peldelia.ext.common.schedule.EnhancedTriggerFactory.getMinuteIntervalTrigger(intervalInMinutes,misfireInstruction);
	}

	@Override
	public ITrigger createMinuteIntervalTrigger(int intervalInMinutes,int repeatCount, int misfireInstruction) {
		return   com.peldelia.ext.common.schedule.EnhancedTriggerFactory.getMinuteIntervalTrigger(intervalInMinutes,repeatCount,misfireInstruction);
	}

	@Override
	public ITrigger createMinuteIntervalTrigger(int intervalInMinutes,  int repeatCount, Date startTime, Date endTime, int misfireInstruction) {
		return  com.peldelia.ext.common.schedule.EnhancedTriggerFactory.getMinuteIntervalTrigger(intervalInMinutes,repeatCount,startTime,endTime,misfireInstruction);
	}

	@Override
	public ITrigger createHourIntervalTrigger(int intervalInHours, int misfireInstruction) {
		return   com.peldelia.ext.common.schedule.EnhancedTriggerFactory.getHourIntervalTrigger(intervalInHours,misfireInstruction);
	}

	@Override
	public ITrigger createHourIntervalTrigger(int intervalInHours,int repeatCount, int misfireInstruction) {
		return   com.peldelia.ext.common.schedule.EnhancedTriggerFactory.getHourIntervalTrigger(intervalInHours,repeatCount,misfireInstruction);
	}

	@Override
	public ITrigger createHourIntervalTrigger(int intervalInHours,int repeatCount, Date startTime, Date endTime, int misfireInstruction) {
		return   com.peldelia.ext.common.schedule.EnhancedTriggerFactory.getHourIntervalTrigger(intervalInHours,repeatCount,startTime,endTime,misfireInstruction);
	}

	/**
	 * hour and minute are not range-checked here, so a value such as 25 reaches the delegate
	 * unchanged.
	 */
	@Override
	public ITrigger createDailyTrigger(int hour, int minute, int misfireInstruction) {
		return   com.peldelia.ext.common.schedule.EnhancedTriggerFactory.getDailyTrigger(hour,minute,misfireInstruction);
	}

	@Override
	public ITrigger createDailyTrigger(int hour, int minute, Date startTime, Date endTime, int misfireInstruction) {
		return   com.peldelia.ext.common.schedule.EnhancedTriggerFactory.getDailyTrigger(hour,minute,startTime,endTime,misfireInstruction);
	}

	/**
	 * dayOfWeek, hour and minute are passed on without checks, and the delegate fixes which number
	 * means which weekday.
	 */
	@Override
	public ITrigger createWeeklyTrigger(int dayOfWeek, int hour, int minute, int misfireInstruction) {
		return   com.peldelia.ext.common.schedule.EnhancedTriggerFactory.getWeeklyTrigger(dayOfWeek,hour,minute,misfireInstruction);
	}

	@Override
	public ITrigger createMonthlyTrigger(int dayOfMonth, int hour, int minute, int misfireInstruction) {
		return   com.peldelia.ext.common.schedule.EnhancedTriggerFactory.getMonthlyTrigger(dayOfMonth,hour,minute,misfireInstruction);
	}
	
	/**
	 * The cron expression is not parsed here; an invalid one surfaces only from the delegate.
	 */
	@Override
	public ITrigger createCommonTrigger(String cronExpression,int misfireInstruction) {
		return   com.peldelia.ext.common.schedule.EnhancedTriggerFactory.getCommonTrigger(cronExpression,misfireInstruction);
	}

	@Override
	public ITrigger createCommonTrigger(String cronExpression, Date startTime, Date endTime,int misfireInstruction) {
		return   com.peldelia.ext.common.schedule.EnhancedTriggerFactory.getCommonTrigger(cronExpression,startTime,endTime,misfireInstruction);
	}
}
