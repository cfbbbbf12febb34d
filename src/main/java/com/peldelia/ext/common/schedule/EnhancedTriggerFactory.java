/*
 * Mirrors TriggerFactory's builders, each with an added misfire instruction argument. Each method
 * builds the trigger through TriggerFactory with the same remaining arguments, then passes it
 * through misfire, which writes the instruction onto the wrapped Quartz trigger in place. The
 * ITrigger returned is the one TriggerFactory built, not a copy, so the instruction travels with
 * the object handed to the scheduler. The fixed-time variant applies one instruction to every
 * trigger in the array.
 */
package com.peldelia.ext.common.schedule;

import java.util.Date;

/**
 * 与 {@link TriggerFactory} 相同的触发器，另外设置 Quartz 触发器的 misfire 指令
 * （<code>org.quartz.Trigger</code>、<code>SimpleTrigger</code>、<code>CronTrigger</code> 的 MISFIRE_INSTRUCTION_*）。
 */
public class EnhancedTriggerFactory {

  private EnhancedTriggerFactory() {}

  /**
   * 设置misfire指令；触发器为null时原样返回，指令不适用于该触发器时抛出IllegalArgumentException。
   */
  private static ITrigger misfire(ITrigger trigger, int misfireInstruction) {
    // A null trigger is returned untouched, so the wrappers pass any null result from
    // TriggerFactory straight through.
    if (trigger != null) {
      // Changes the Quartz trigger inside the wrapper itself, so any other reference to this
      // ITrigger sees the new instruction.
      trigger.getTrigger().setMisfireInstruction(misfireInstruction);
    }
    return trigger;
  }

  public static ITrigger[] getFixTimeTrigger(Date[] fixTimes, int misfireInstruction) {
    ITrigger[] triggers = TriggerFactory.getFixTimeTrigger(fixTimes);
    // The same instruction goes to every element. The array TriggerFactory returned is the one
    // handed back, with its elements changed in place.
    for (ITrigger trigger : triggers) {
      misfire(trigger, misfireInstruction);
    }
    return triggers;
  }

  /**
   * The interval and repeat count go to TriggerFactory unchanged; only the misfire step is added.
   */
  public static ITrigger getImmediateTrigger(long intervalInMillSeconds, int repeatCount, int misfireInstruction) {
    return misfire(TriggerFactory.getImmediateTrigger(intervalInMillSeconds, repeatCount), misfireInstruction);
  }

  public static ITrigger getImmediateTrigger(long intervalInMillSeconds, int repeatCount, Date startTime, Date endTime,
      int misfireInstruction) {
    return misfire(TriggerFactory.getImmediateTrigger(intervalInMillSeconds, repeatCount, startTime, endTime),
        misfireInstruction);
  }

  public static ITrigger getSecondIntervalTrigger(int intervalInSeconds, int misfireInstruction) {
    return misfire(TriggerFactory.getSecondIntervalTrigger(intervalInSeconds), misfireInstruction);
  }

  public static ITrigger getSecondIntervalTrigger(int intervalInSeconds, int repeatCount, int misfireInstruction) {
    return misfire(TriggerFactory.getSecondIntervalTrigger(intervalInSeconds, repeatCount), misfireInstruction);
  }

  /**
   * The start and end times go to TriggerFactory as given. The misfire instruction is set only
   * after that trigger has been built.
   */
  public static ITrigger getSecondIntervalTrigger(int intervalInSeconds, int repeatCount, Date startTime, Date endTime,
      int misfireInstruction) {
    return misfire(TriggerFactory.getSecondIntervalTrigger(intervalInSeconds, repeatCount, startTime, endTime),
        misfireInstruction);
  }

  public static ITrigger getMinuteIntervalTrigger(int intervalInMinutes, int misfireInstruction) {
    return misfire(TriggerFactory.getMinuteIntervalTrigger(intervalInMinutes), misfireInstruction);
  }

  public static ITrigger getMinuteIntervalTrigger(int intervalInMinutes, int repeatCount, int misfireInstruction) {
    return misfire(TriggerFactory.getMinuteIntervalTrigger(intervalInMinutes, repeatCount), misfireInstruction);
  }

  public static ITrigger getMinuteIntervalTrigger(int intervalInMinutes, int repeatCount, Date startTime, Date endTime,
      int misfireInstruction) {
    return misfire(TriggerFactory.getMinuteIntervalTrigger(intervalInMinutes, repeatCount, startTime, endTime),
        misfireInstruction);
  }

  public static ITrigger getHourIntervalTrigger(int intervalInHours, int misfireInstruction) {
    return misfire(TriggerFactory.getHourIntervalTrigger(intervalInHours), misfireInstruction);
  }

  public static ITrigger getHourIntervalTrigger(int intervalInHours, int repeatCount, int misfireInstruction) {
    return misfire(TriggerFactory.getHourIntervalTrigger(intervalInHours, repeatCount), misfireInstruction);
  }

  public static ITrigger getHourIntervalTrigger(int intervalInHours, int repeatCount, Date startTime, Date endTime,
      int misfireInstruction) {
    return misfire(TriggerFactory.getHourIntervalTrigger(intervalInHours, repeatCount, startTime, endTime),
        misfireInstruction);
  }

  /**
   * The hour and minute are interpreted only by TriggerFactory; this wrapper adds nothing to them.
   */
  public static ITrigger getDailyTrigger(int hour, int minute, int misfireInstruction) {
    return misfire(TriggerFactory.getDailyTrigger(hour, minute), misfireInstruction);
  }

  public static ITrigger getDailyTrigger(int hour, int minute, Date startTime, Date endTime, int misfireInstruction) {
    return misfire(TriggerFactory.getDailyTrigger(hour, minute, startTime, endTime), misfireInstruction);
  }

  public static ITrigger getWeeklyTrigger(int dayOfWeek, int hour, int minute, int misfireInstruction) {
    return misfire(TriggerFactory.getWeeklyTrigger(dayOfWeek, hour, minute), misfireInstruction);
  }

  /**
   * Like the daily and weekly variants, this only forwards the schedule fields and then sets the
   * misfire instruction.
   */
  public static ITrigger getMonthlyTrigger(int dayOfMonth, int hour, int minute, int misfireInstruction) {
    return misfire(TriggerFactory.getMonthlyTrigger(dayOfMonth, hour, minute), misfireInstruction);
  }

  public static ITrigger getCommonTrigger(String cronExpression, int misfireInstruction) {
    return misfire(TriggerFactory.getCommonTrigger(cronExpression), misfireInstruction);
  }

  /**
   * The cron expression and time window are parsed by TriggerFactory. Any error there comes from
   * that call, before the misfire step runs.
   */
  public static ITrigger getCommonTrigger(String cronExpression, Date startTime, Date endTime, int misfireInstruction) {
    return misfire(TriggerFactory.getCommonTrigger(cronExpression, startTime, endTime), misfireInstruction);
  }
}
