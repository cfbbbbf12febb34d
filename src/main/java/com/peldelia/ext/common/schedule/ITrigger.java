package com.peldelia.ext.common.schedule;

import java.io.Serializable;

/**
 * 调度任务的触发器，包装一个 Quartz 的 <code>Trigger</code>。
 */
public interface ITrigger extends Serializable, Cloneable {

    /**
     * @return Quartz 的 <code>Trigger</code> 对象
     */
    public org.quartz.Trigger getTrigger();

    /**
     * @return 0：未知，1：简单触发器，2：Cron 触发器
     */
    public int getTriggerType();

    /**
     * @return 复制的触发器，其中的 Quartz 触发器也已复制
     */
    public ITrigger clone();
}
