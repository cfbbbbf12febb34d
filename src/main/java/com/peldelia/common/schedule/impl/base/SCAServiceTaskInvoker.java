/*
 * Runs an SCA service task by calling a fixed helper method through reflection, passing the
 * service name, operation and arguments taken from the detail.
 */
package com.peldelia.common.schedule.impl.base;

import com.peldelia.common.schedule.impl.ITaskInvoker;
import com.peldelia.common.schedule.impl.ReflectionConstant;
import com.peldelia.ext.common.schedule.ITaskDetail;

/**
 * sca服务调度任务时具体的调度执行实现
 */
public class SCAServiceTaskInvoker implements ITaskInvoker{
    public Object invoke(ITaskDetail taskDetail) throws Throwable {
    	Object res = null;
    	// A null detail or any other detail type returns null without calling anything.
    	if(taskDetail != null && taskDetail instanceof SCAServiceTaskDetail){
    		SCAServiceTaskDetail scaTaskDetail = (SCAServiceTaskDetail)taskDetail;
    		String serviceName =  scaTaskDetail.getTargetName();
    		String operation =  scaTaskDetail.getTargetOperation();
    		Object[] inputParams =  scaTaskDetail.getTargetArgs();
    		
    		// The helper receives a three-element array: service name, operation, then the input
    		// argument array.
    		res = MethodInvokerHelper.invoke(ReflectionConstant.INVOKER_HELPER_CLASS, ReflectionConstant.SERVICE_METHOD_NAME, new Object[]{serviceName, operation, inputParams});
    	}
    	return res;
    }
}
