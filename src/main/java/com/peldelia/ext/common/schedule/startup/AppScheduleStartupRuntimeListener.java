/*
 * Starts schedulers when the runtime starts and shuts them all down when it stops. On start, each
 * group of the user configuration's Schedule module names a scheduler. Its IsSchedulerStart value
 * decides whether that scheduler starts; without the value, it starts only when ScheduleManager
 * reports at least one task for the group. On stop, every cached scheduler is stopped and then
 * removed from SchedulerCache.
 */
package com.peldelia.ext.common.schedule.startup;

import com.allavan.infra.config.Configuration;
import com.allavan.runtime.core.IRuntimeListener;
import com.allavan.runtime.core.RuntimeEvent;
import com.allavan.runtime.core.TraceLoggerFactory;
import com.allavan.system.logging.Logger;
import com.allavan.system.utility.StringUtil;
import com.peldelia.common.schedule.impl.SchedulerCache;
import com.peldelia.common.schedule.impl.SchedulerFacade;
import com.peldelia.ext.common.schedule.ScheduleManager;

public class AppScheduleStartupRuntimeListener implements IRuntimeListener {

  private static Logger log = TraceLoggerFactory
      .getLogger(AppScheduleStartupRuntimeListener.class);

  @Override
  public void start(RuntimeEvent envent) {
    long begin = System.currentTimeMillis();
    log.trace("AppScheduleStartupRuntimeListener start begin.");
    Configuration userConfig = envent.getUserConfiguration();
    if (userConfig != null) {
      // The group name serves as the scheduler name in both ScheduleManager and SchedulerCache.
      for (Configuration.Group group : userConfig.getModule("Schedule").getGroups().values()) {
        boolean schedulerStartFlag = false;
        boolean isConfiged = false;

        // 如果配置了是否启动，按照配置来
        if (StringUtil
            .isNotNull(group.getConfigValue("IsSchedulerStart"))) {
          // Any value other than true (ignoring case) parses to false but still counts as
          // configured, so the task check below is skipped.
          schedulerStartFlag = Boolean
              .parseBoolean(group
                  .getConfigValue("IsSchedulerStart"));
          isConfiged = true;
        }
        try {
          // 如果有时间表任务，则启动该时间表
          if (!isConfiged
              && ScheduleManager.getAllTaskName(group.getName()).length > 0) {
            schedulerStartFlag = true;
          }
        }
        catch (Throwable t) {
          // A failing task lookup is only logged, and the flag stays false, so that scheduler is
          // not started.
          log.warn(t);
        }
        SchedulerFacade scheduler = SchedulerCache
            .getSchedulerInstance(group.getName());
        if (schedulerStartFlag) {
          scheduler.start();
        }
      }
    }
    log.trace("AppScheduleStartupRuntimeListener start end.({0})", new Object[] { Long.valueOf(System
        .currentTimeMillis()
        - begin) });
  }

  @Override
  public void stop(RuntimeEvent envent) {
    long begin = System.currentTimeMillis();
    log.trace("AppScheduleStartupRuntimeListener stop begin.");
    for (String schedulerName : SchedulerCache.keys()) {
      // Stopping comes before removal, so the scheduler is shut down before the cache drops it.
      SchedulerCache.getSchedulerInstance(schedulerName).stop();
      SchedulerCache.removeSchedulerInstance(schedulerName);
    }
    log.trace("AppScheduleStartupRuntimeListener stop end.({0})", new Object[] { Long.valueOf(System
        .currentTimeMillis()
        - begin) });
  }

}
