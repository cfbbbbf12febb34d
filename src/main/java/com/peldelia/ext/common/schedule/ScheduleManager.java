/*
 * Resolves a scheduler by name through SchedulerCache and reads its task names; the class cannot
 * be instantiated.
 */
package com.peldelia.ext.common.schedule;

import com.peldelia.common.schedule.impl.SchedulerCache;

/**
 * 按名称操作调度器的静态入口。
 */
public class ScheduleManager {

    private ScheduleManager() {
    }

    /**
     * @param schedulerName 调度器名称，不存在时为默认调度器
     * @return 调度器中所有任务的名称
     */
    public static String[] getAllTaskName(String schedulerName) {
        return SchedulerCache.getSchedulerInstance(schedulerName).getAllTaskName();
    }
}
