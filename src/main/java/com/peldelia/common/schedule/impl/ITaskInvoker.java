package com.peldelia.common.schedule.impl;

import com.peldelia.ext.common.schedule.ITaskDetail;

/**
 * Task执行调用接口
 */
public interface ITaskInvoker {

    /**
     * Task调用具体实现
     * 
     * @param taskDetail 任务详情对象
     * @return 调用的结果对象
     * @throws Throwable 调用异常信息
     */
	public Object invoke(ITaskDetail taskDetail) throws Throwable;

}
