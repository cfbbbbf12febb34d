/*
 * Runs a logic flow task by calling a fixed helper method through reflection, passing the
 * component name, flow name and arguments taken from the detail.
 */
package com.peldelia.common.schedule.impl.base;

import com.peldelia.common.schedule.impl.ITaskInvoker;
import com.peldelia.common.schedule.impl.ReflectionConstant;
import com.peldelia.ext.common.schedule.ITaskDetail;

/**
 * 业务流调度任务时具体的调度执行实现
 */
public class LogicflowTaskInvoker implements ITaskInvoker{
    public Object invoke(ITaskDetail taskDetail) throws Throwable {
    	Object res = null;
    	// A null detail or any other detail type returns null without calling anything.
    	if(taskDetail != null && taskDetail instanceof LogicflowTaskDetail){
    		LogicflowTaskDetail bizTaskDetail = (LogicflowTaskDetail)taskDetail;
    		String bizComponentName = bizTaskDetail.getTargetName();
    		String bizflowName = bizTaskDetail.getTargetOperation();
    		Object[] inputParams = bizTaskDetail.getTargetArgs();
    		
    		// The helper receives a three-element array: component name, flow name, then the input
    		// argument array.
    		res = MethodInvokerHelper.invoke(ReflectionConstant.INVOKER_HELPER_CLASS, ReflectionConstant.LOGICFLOW_METHOD_NAME,
    				new Object[]{bizComponentName, bizflowName, inputParams});
    	}
    	return res;
    }
}
