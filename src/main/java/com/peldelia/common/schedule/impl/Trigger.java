package com.peldelia.common.schedule.impl;

import com.peldelia.ext.common.schedule.ITrigger;

import org.quartz.CronTrigger;
import org.quartz.SimpleTrigger;

/**
 * 表示调度任务的触发器
 */
public class Trigger implements ITrigger {
	private static final long serialVersionUID = 1L;

	/**
	 * 保存 Quartz 的 <code>Trigger</code> 对象。
	 */
	private org.quartz.Trigger quartz_trigger = null;

	// 0：未知，1：简单触发器，2：Cron 触发器
	private int triggerType = 0;

	/**
	 * 构造一个表示调度任务触发器的对象。
	 * 
	 * @param quartzTrigger
	 *            - Quartz 的 <code>Trigger</code> 对象。
	 */
	public Trigger(org.quartz.Trigger quartzTrigger) {
		super();
		quartz_trigger = quartzTrigger;
		// A null Quartz trigger leaves the type at 0, the unknown type.
		if (quartz_trigger != null) {
			if (quartz_trigger instanceof SimpleTrigger) {
				triggerType = 1;
			} else if (quartz_trigger instanceof CronTrigger) {
				triggerType = 2;
			} else {
				triggerType = 0;
			}
		}
	}

	/**
	 * 获取 Quartz 的 <code>Trigger</code> 对象。
	 * 
	 * @return Quartz 的 <code>Trigger</code> 对象。
	 */
	public org.quartz.Trigger getTrigger() {
		return quartz_trigger;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.peldelia.ext.common.schedule.ITrigger#getTriggerType()
	 */
	public int getTriggerType() {
		return triggerType;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.peldelia.ext.common.schedule.ITrigger#clone()
	 */
	@Override
	public ITrigger clone() {
		Trigger copy = null;

		try {
			// The shallow copy shares the Quartz trigger, so that trigger is cloned separately.
			// Changing the copy then does not affect this instance.
			copy = (Trigger) super.clone();
			if (quartz_trigger != null) {
				copy.quartz_trigger = (org.quartz.Trigger) quartz_trigger.clone();
			}
		} catch (CloneNotSupportedException ignore) {
			// If cloning is not supported, the method returns null.
			;
		}

		return copy;
	}

}
