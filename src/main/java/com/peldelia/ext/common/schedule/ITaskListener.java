package com.peldelia.ext.common.schedule;

import java.io.Serializable;

/**
 * 任务执行监听器，随任务详情保存。
 */
public interface ITaskListener extends Serializable {

    /**
     * 任务执行前调用。
     */
    public void taskBeforeExecuted(TaskExecutionContext context);

    /**
     * 任务执行后调用，任务出错时也调用，结果和异常在context中。
     */
    public void taskAfterExecuted(TaskExecutionContext context);
}
