/*
 * Offers trigger construction and a fireability check. Every create method forwards its arguments
 * unchanged to the static method of the same kind in the peldelia TriggerFactory. The kinds are
 * fixed dates, immediate repeats, second, minute and hour intervals, daily, weekly and monthly
 * times, and cron expressions; several have overloads that add startTime and endTime.
 * isTriggerCanFire is the only method with logic of its own: it asks the underlying Quartz trigger
 * whether any firing remains after the current moment.
 */
package com.allavan.common.schedule.mbean;

import com.peldelia.ext.common.schedule.ITrigger;

import java.util.Date;

import org.quartz.Trigger;

public class TriggerFactory implements TriggerFactoryMBean {

	/**
	 * Queries a clone rather than the passed object. The Quartz trigger it yields may be null,
	 * which counts as unable to fire.
	 */
	public boolean isTriggerCanFire(ITrigger trigger) {
		try {
			Trigger quartzTrigger = trigger.clone().getTrigger();
			if (quartzTrigger == null) {
				return false;
			}
			// Quartz's getFireTimeAfter returns null when no firing remains after the given time.
			// For example, a trigger whose end time is already past returns null here, so the
			// method answers false.
			if (quartzTrigger.getFireTimeAfter(new Date()) != null) {
				return true;
			} else {
				return false;
			}
		} catch (Throwable e) {
			return false;
		}
	}

	/**
	 * Takes an array of dates and returns an array of triggers, unlike the other create methods,
	 * which each return a single trigger.
	 */
	public ITrigger[] createFixTimeTrigger(Date[] times) {
		return com.peldelia.ext.common.schedule.TriggerFactory.getFixTimeTrigger(times);
	}

	/**
	 * The interval here is a long in milliseconds, while the interval methods below take int
	 * counts of seconds, minutes or hours.
	 */
	public ITrigger createImmediateTrigger(long intervalInMillSeconds, int repeatCount) {
		return com.peldelia.ext.common.schedule.TriggerFactory.getImmediateTrigger(intervalInMillSeconds, repeatCount);
	}

	public ITrigger createImmediateTrigger(long intervalInMillSeconds, int repeatCount, Date startTime, Date endTime) {
		return com.peldelia.ext.common.schedule.TriggerFactory.getImmediateTrigger(intervalInMillSeconds,
				repeatCount, startTime, endTime);
	}

	public ITrigger createSecondIntervalTrigger(int intervalInSeconds) {
		return com.peldelia.ext.common.schedule.TriggerFactory.getSecondIntervalTrigger(intervalInSeconds);
	}

	public ITrigger createSecondIntervalTrigger(int intervalInSeconds, int repeatCount) {
		return com.peldelia.ext.common.schedule.TriggerFactory.getSecondIntervalTrigger(intervalInSeconds, repeatCount);
	}

	public ITrigger createSecondIntervalTrigger(int intervalInSeconds, int repeatCount, Date startTime, Date endTime) {
		return com.peldelia.ext.common.schedule.TriggerFactory.getSecondIntervalTrigger(intervalInSeconds,
				repeatCount, startTime, endTime);
	}

	public ITrigger createMinuteIntervalTrigger(int intervalInMinutes) {
		return com.peldelia.ext.common.schedule.TriggerFactory.getMinuteIntervalTrigger(intervalInMinutes);
	}

	public ITrigger createMinuteIntervalTrigger(int intervalInMinutes, int repeatCount) {
		return com.peldelia.ext.common.schedule.TriggerFactory.getMinuteIntervalTrigger(intervalInMinutes, repeatCount);
	}

	public ITrigger createMinuteIntervalTrigger(int intervalInMinutes, int repeatCount, Date startTime, Date endTime) {
		return com.peldelia.ext.common.schedule.TriggerFactory.getMinuteIntervalTrigger(intervalInMinutes, repeatCount,
				startTime, endTime);
	}

	public ITrigger createHourIntervalTrigger(int intervalInHours) {
		return com.peldelia.ext.common.schedule.TriggerFactory.getHourIntervalTrigger(intervalInHours);
	}

	public ITrigger createHourIntervalTrigger(int intervalInHours, int repeatCount) {
		return com.peldelia.ext.common.schedule.TriggerFactory.getHourIntervalTrigger(intervalInHours, repeatCount);
	}

	public ITrigger createHourIntervalTrigger(int intervalInHours, int repeatCount, Date startTime, Date endTime) {
		return com.peldelia.ext.common.schedule.TriggerFactory.getHourIntervalTrigger(intervalInHours, repeatCount,
				startTime, endTime);
	}

	/**
	 * hour and minute are not range-checked here; out-of-range values reach the delegate as given.
	 */
	public ITrigger createDailyTrigger(int hour, int minute) {
		return com.peldelia.ext.common.schedule.TriggerFactory.getDailyTrigger(hour, minute);
	}

	public ITrigger createDailyTrigger(int hour, int minute, Date startTime, Date endTime) {
		return com.peldelia.ext.common.schedule.TriggerFactory.getDailyTrigger(hour, minute, startTime, endTime);
	}

	/**
	 * dayOfWeek, hour and minute are passed as given; this weekly form and the monthly one have no
	 * startTime or endTime overload.
	 */
	public ITrigger createWeeklyTrigger(int dayOfWeek, int hour, int minute) {
		return com.peldelia.ext.common.schedule.TriggerFactory.getWeeklyTrigger(dayOfWeek, hour, minute);
	}

	public ITrigger createMonthlyTrigger(int dayOfMonth, int hour, int minute) {
		return com.peldelia.ext.common.schedule.TriggerFactory.getMonthlyTrigger(dayOfMonth, hour, minute);
	}

	/**
	 * The cron string is not parsed here, so a malformed expression fails, if at all, inside the
	 * delegate.
	 */
	public ITrigger createCommonTrigger(String cronExpression) {
		return com.peldelia.ext.common.schedule.TriggerFactory.getCommonTrigger(cronExpression);
	}

	public ITrigger createCommonTrigger(String cronExpression, Date startTime, Date endTime) {
		return com.peldelia.ext.common.schedule.TriggerFactory.getCommonTrigger(cronExpression, startTime, endTime);
	}

}
