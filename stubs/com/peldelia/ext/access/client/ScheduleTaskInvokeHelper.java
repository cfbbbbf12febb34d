package com.peldelia.ext.access.client;

import com.peldelia.common.schedule.impl.base.MethodInvokerHelper;

/*
 * Stand-in for the client of the service engine and the logic-flow engine, other engines of the
 * platform, as the scheduler calls them. An SCA service is a Java class named by the service name,
 * and its operation a public method of it; a logic flow is likewise the component's class and a
 * method named by the flow. The method is called with the task's arguments.
 */
public class ScheduleTaskInvokeHelper {

    public static Object invokeService(String serviceName, String operation, Object[] args) throws Throwable {
        return MethodInvokerHelper.invoke(serviceName, operation, args);
    }

    public static Object invokeLogicflow(String bizComponentName, String bizName, Object[] args) throws Throwable {
        return MethodInvokerHelper.invoke(bizComponentName, bizName, args);
    }
}
