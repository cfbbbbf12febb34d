package com.peldelia.ext.common.schedule;

import com.allavan.runtime.core.TraceLoggerFactory;
import com.allavan.system.logging.Logger;
import com.peldelia.common.schedule.impl.Trigger;

import java.text.ParseException;
import java.util.Date;

import org.quartz.CronTrigger;
import org.quartz.SimpleTrigger;
import org.quartz.TriggerUtils;

/**
 * Builds ITrigger wrappers around Quartz SimpleTrigger and CronTrigger objects.
 */
public class TriggerFactory {
  
  private static Logger log = TraceLoggerFactory.getLogger(TriggerFactory.class);
  
  /**
   * 根据fixTimes组建触发器日程情况，每个时间对应一个只执行一次、不设置结束时间的SimpleTrigger，
   * 传入的时间<code>fixTimes</code>都将被设置为<code>StartTime</code>
   * @param fixTimes 任务的执行时间
   * @return 新构造的SimpletTrigger
   */
  public static ITrigger[] getFixTimeTrigger(Date[] fixTimes) {
    // Each fixed time becomes its own one-shot trigger with that time as its start; a null array
    // throws NullPointerException and an empty one gives an empty result.
    ITrigger[] triggers = new Trigger[fixTimes.length];
    for (int i = 0; i < fixTimes.length; i++) {
      // A repeat count of 1 becomes a Quartz repeat count of 0, so each trigger fires once at its
      // start time and the zero interval is never used.
      triggers[i] = TriggerFactory.getImmediateTrigger(0, 1, fixTimes[i] , null);
    }
    return triggers;
  }
  /**
   * 根据传入的参数构造新的SimpletTrigger，
   * 默认的构造后，该新的SimpleTrigger的<code>startTime</code>将是new Date()
   * @param intervalInMillSeconds 任务执行时间间隔，以毫秒记
   * @param repeatCount 任务重复执行次数
   * @return 新构造的SimpletTrigger
   */
  public static ITrigger getImmediateTrigger(long intervalInMillSeconds, int repeatCount) {
    // Start time is taken at the moment of the call, so a late schedule may make the first fire
    // count as misfired.
    return getImmediateTrigger(intervalInMillSeconds, repeatCount, new Date(), null);
  }

  /**
   * 根据传入的参数构造新的SimpletTrigger，
   * 
   * @param intervalInMillSeconds 任务执行时间间隔，以毫秒记
   * @param repeatCount 任务重复执行次数
   * @param startTime 任务开始时间
   * @param endTime 任务结束时间
   * @return 新构造的SimpletTrigger，repeatCount为0时返回null
   */
  public static ITrigger getImmediateTrigger(long intervalInMillSeconds, int repeatCount, Date startTime, Date endTime) {
    // repeatCount here is the total number of runs, while Quartz counts repeats after the first,
    // hence the shift below.
    SimpleTrigger trig = new SimpleTrigger();
    trig.setStartTime(startTime == null ? new Date() : startTime);
    trig.setEndTime(endTime);
    // 重复的次数，负数表示无限重复
    if (repeatCount < 0) {
      trig.setRepeatCount(repeatCount);
    }
    else {
      if (repeatCount == 0) {
        // Zero runs yields null rather than a trigger; callers must check for it.
        return null;
      }else{
        // Total runs to Quartz repeats: 5 runs becomes repeat count 4, meaning one first fire plus
        // four repeats.
        trig.setRepeatCount(repeatCount - 1);
      }
    }
    // The interval is in milliseconds whatever unit the calling helper used.
    trig.setRepeatInterval(intervalInMillSeconds);
    //简单时间触发器
    return new Trigger(trig);
  }

  /**
   * 构造一个无限次重复的、时间间隔由<code>intervalInSeconds</code>设定的SimpleTrigger
   * @param intervalInSeconds 任务重复执行时间间隔，单位为秒
   * @return 新构造的Simple Trigger
   */
  public static ITrigger getSecondIntervalTrigger(int intervalInSeconds) {
    return getSecondIntervalTrigger(intervalInSeconds, SimpleTrigger.REPEAT_INDEFINITELY);
  }
  /**
   * 构造一个时间间隔由<code>intervalInSeconds</code>设定，重复<code>repeatCount</code>次的SimpleTrigger，
   * 其<code>startTime</code>将是new Date(), Trigger的结束时间为空
   * @param intervalInSeconds 任务重复执行时间间隔，单位为秒
   * @param repeatCount 任务重复执行次数，-1表示无限重复
   * @return 新构造的SimpleTrigger
   */
  public static ITrigger getSecondIntervalTrigger(int intervalInSeconds, int repeatCount) {
    return getSecondIntervalTrigger(intervalInSeconds, repeatCount, new Date(), null);
  }
  /**
   * 构造一个时间间隔由<code>intervalInSeconds</code>设定，重复<code>repeatCount</code>次的SimpleTrigger，
   * 其<code>startTime</code>和<code>endTime</code>作为Trigger的起止时间，若<code>endTime</code>为空时说明是无限循环的Trigger
   * @param intervalInSeconds 任务重复执行时间间隔，单位为秒
   * @param repeatCount 任务重复执行次数，-1表示无限重复
   * @param startTime 任务开始时间
   * @param endTime 任务结束时间
   * @return 新构造的SimpleTrigger
   */
  public static ITrigger getSecondIntervalTrigger(int intervalInSeconds, int repeatCount, Date startTime, Date endTime) {
    // The long literal makes the multiply long, so large second counts do not overflow int; 90
    // seconds gives 90000 ms.
    return getImmediateTrigger(1000L * intervalInSeconds, repeatCount, startTime, endTime);
  }
  /**
   * 构造一个无限次重复的、时间间隔由<code>intervalInMinutes</code>设定的SimpleTrigger
   * @param intervalInMinutes 任务重复执行时间间隔，单位为分钟
   * @return 新构造的SimpleTrigger
   */
  public static ITrigger getMinuteIntervalTrigger(int intervalInMinutes) {
    return getMinuteIntervalTrigger(intervalInMinutes, SimpleTrigger.REPEAT_INDEFINITELY);
  }
  /**
   * 构造一个时间间隔由<code>intervalInMinutes</code>设定，重复<code>repeatCount</code>次的SimpleTrigger，
   * 其<code>startTime</code>将是new Date(), Trigger的结束时间为空
   * @param intervalInMinutes 任务重复执行时间间隔，单位为分钟
   * @param repeatCount 任务重复执行次数，-1表示无限重复
   * @return 新构造的SimpleTrigger
   */
  public static ITrigger getMinuteIntervalTrigger(int intervalInMinutes, int repeatCount) {
    return getMinuteIntervalTrigger(intervalInMinutes, repeatCount, new Date(), null);
  }
  /**
   * 构造一个时间间隔由<code>intervalInMinutes</code>设定，重复<code>repeatCount</code>次的SimpleTrigger，
   * 其<code>startTime</code>和<code>endTime</code>作为Trigger的起止时间，若<code>endTime</code>为空时说明是无限循环的Trigger
   * @param intervalInMinutes 任务重复执行时间间隔，单位为分钟
   * @param repeatCount 任务重复执行次数，-1表示无限重复
   * @param startTime 任务开始时间
   * @param endTime 任务结束时间
   * @return 新构造的SimpleTrigger
   */
  public static ITrigger getMinuteIntervalTrigger(int intervalInMinutes, int repeatCount, Date startTime, Date endTime) {
    // 60000 ms per minute; 15 minutes gives 900000 ms.
    return getImmediateTrigger(60000L * intervalInMinutes, repeatCount, startTime, endTime);
  }
  /**
   * 构造一个无限次重复的、时间间隔由<code>intervalInHours</code>设定的SimpleTrigger
   * @param intervalInHours 任务重复执行时间间隔，单位为小时
   * @return 新构造的SimpleTrigger
   */
  public static ITrigger getHourIntervalTrigger(int intervalInHours) {
    return getHourIntervalTrigger(intervalInHours, SimpleTrigger.REPEAT_INDEFINITELY);
  }
  /**
   * 构造一个时间间隔由<code>intervalInHours</code>设定，重复<code>repeatCount</code>次的SimpleTrigger，
   * 其<code>startTime</code>将是new Date(), Trigger的结束时间为空
   * @param intervalInHours 任务重复执行时间间隔，单位为小时
   * @param repeatCount 任务重复执行次数，-1表示无限重复
   * @return 新构造的SimpleTrigger
   */
  public static ITrigger getHourIntervalTrigger(int intervalInHours, int repeatCount) {
    return getHourIntervalTrigger(intervalInHours, repeatCount, new Date(), null);
  }
  /**
   * 构造一个时间间隔由<code>intervalInHours</code>设定，重复<code>repeatCount</code>次的SimpleTrigger，
   * 其<code>startTime</code>和<code>endTime</code>作为Trigger的起止时间，若<code>endTime</code>为空时说明是无限循环的Trigger
   * @param intervalInHours 任务重复执行时间间隔，单位为小时
   * @param repeatCount 任务重复执行次数，-1表示无限重复
   * @param startTime 任务开始时间
   * @param endTime 任务结束时间
   * @return 新构造的SimpleTrigger
   */
  public static ITrigger getHourIntervalTrigger(int intervalInHours, int repeatCount, Date startTime, Date endTime) {
    // 3600000 ms per hour; 2 hours gives 7200000 ms.
    return getImmediateTrigger(3600000L * intervalInHours, repeatCount, startTime, endTime);
  }
  /**
   * 构造一个固定每天某个时间(时、分)执行一次的CronTrigger
   * @param hour 任务执行的小时
   * @param minute 任务执行的分钟
   * @return 新构造的CronTrigger
   */
  public static ITrigger getDailyTrigger(int hour, int minute) {
    return getDailyTrigger(hour, minute, new Date(), null);
  }
  /**
   * 构造一个固定每天某个时间(时、分)执行的CronTrigger，
   * 其<code>startTime</code>和<code>endTime</code>作为Trigger的起止时间，若<code>endTime</code>为空时说明是无限循环的Trigger
   * @param hour 任务执行的小时
   * @param minute 任务执行的分钟
   * @param startTime 任务开始时间
   * @param endTime 任务结束时间
   * @return 新构造的CronTrigger
   */
  public static ITrigger getDailyTrigger(int hour, int minute, Date startTime, Date endTime) {
    // No start or end time is set here, unlike the weekly and monthly helpers, which keep the
    // Quartz defaults.
    org.quartz.Trigger trig = TriggerUtils.makeDailyTrigger(hour, minute);
    trig.setStartTime(startTime == null ? new Date() : startTime);
    trig.setEndTime(endTime);
    return new Trigger(trig);
  }
  /**
   * 构造一个固定在每周的某天/某个时间(时、分)执行的CronTrigger
   * @param dayOfWeek 任务执行在一周中的哪一天
   * @param hour 任务执行的小时
   * @param minute 任务执行的分钟
   * @return 新构造的CronTrigger
   */
  public static ITrigger getWeeklyTrigger(int dayOfWeek, int hour, int minute) {
    org.quartz.Trigger weeklyTrig = TriggerUtils.makeWeeklyTrigger(dayOfWeek, hour, minute);
    return new Trigger(weeklyTrig);
  }
  /**
   * 构造一个固定在每月的某天/某个时间(时、分)执行的CronTrigger
   * @param dayOfMonth 任务执行在一月中的哪一天，1 ...
   * @param hour 任务执行的小时
   * @param minute 任务执行的分钟
   * @return 新构造的CronTrigger
   */
  public static ITrigger getMonthlyTrigger(int dayOfMonth, int hour, int minute) {
    org.quartz.Trigger monthlyTrig = TriggerUtils.makeMonthlyTrigger(dayOfMonth, hour, minute);
    return new Trigger(monthlyTrig);
  }
  
  /**
   * 构造一个指定cron表达式的CronTrigger
   * @param cronExpression cron表达式
   * @return 通过<code>cronExpression</code>生成的CronTrigger
   */
  public static ITrigger getCommonTrigger(String cronExpression) {
    return getCommonTrigger(cronExpression,null,null);
  }
  /**
   * 构造一个指定cron表达式的CronTrigger
   * @param cronExpression cron表达式
   * @param startTime 任务开始时间，为空时取当前时间
   * @param endTime 任务结束时间
   * @return 通过<code>cronExpression</code>生成的CronTrigger，表达式解析失败时返回null
   */
  public static ITrigger getCommonTrigger(String cronExpression, Date startTime, Date endTime) {
    // A parse failure is logged and returns null instead of throwing, so callers must check the
    // result.
    CronTrigger trig = new CronTrigger();
    try {
      trig.setCronExpression(cronExpression);
    }
    catch (ParseException e) {
      log.warn("CronTrigger parse [cronExpression={0}] error!", new Object[] {cronExpression}, e);
      return null;
    }
    // A null start is replaced by the current time; a null end leaves the trigger without an end
    // time.
    if(startTime == null){
      startTime = new Date();
    }
    trig.setStartTime(startTime);
    trig.setEndTime(endTime);
    return new Trigger(trig);
  }

}
