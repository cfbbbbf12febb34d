/*
 * Runs a method task by reflectively calling the operation on the detail's target class with the
 * detail's stored arguments.
 */
package com.peldelia.common.schedule.impl.base;

import com.peldelia.common.schedule.impl.ITaskInvoker;
import com.peldelia.ext.common.schedule.ITaskDetail;

/**
 * 本地调度任务时具体的调度执行实现
 */
public class MethodTaskInvoker implements ITaskInvoker{
    public Object invoke(ITaskDetail taskDetail) throws Throwable {
    	Object res = null;
    	// A null detail or a non-method detail returns null without making a call.
    	if(taskDetail != null && taskDetail instanceof MethodTaskDetail){
    		MethodTaskDetail methodtaskDetail = (MethodTaskDetail)taskDetail;
    		String targetClassName = methodtaskDetail.getTargetName();
    		String method_name = methodtaskDetail.getTargetOperation();
    		Object[] arguments =  methodtaskDetail.getTargetArgs();
    		res = MethodInvokerHelper.invoke(targetClassName, method_name, arguments);
    	}
    	
    	return res;
    }
}
