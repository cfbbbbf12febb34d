package com.peldelia.ext.common.schedule;

import java.io.Serializable;
import java.util.List;

/**
 * 调度任务的详细信息：任务名、执行的目标、操作和参数，监听器，是否为stateful的任务。
 */
public interface ITaskDetail extends Serializable {

    /**
     * @return 任务名，在同一个scheduler中唯一
     */
    public String getTaskName();

    /**
     * @return 执行的目标：Java类名、SCA服务名或业务组件名
     */
    public String getTargetName();

    /**
     * @return 目标的操作：方法名、服务操作名或业务方法名
     */
    public String getTargetOperation();

    /**
     * @return 操作的参数
     */
    public Object[] getTargetArgs();

    /**
     * @return 任务执行监听器，没有时为空列表
     */
    public List<ITaskListener> getTaskListeners();

    /**
     * @return 是否为stateful的任务（同一任务不并发执行）
     */
    public boolean isStateful();
}
