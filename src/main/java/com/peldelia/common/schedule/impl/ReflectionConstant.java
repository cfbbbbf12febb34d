/*
 * Class and method names for reflective calls. QuartzTableHelper passes the DAS manager and HBM
 * helper pairs to MethodInvokerHelper to create and drop the Quartz tables. The first group names
 * a schedule task invoke helper with service and logicflow methods. A wrong string fails only at
 * run time, when the reflective lookup misses.
 */
package com.peldelia.common.schedule.impl;

/**
 * Task以反射调用的形式使用的类名或方法名常量
 */
public class ReflectionConstant {

    // 以Access_Client的形式调用Task所需的常量
    public static final String   INVOKER_HELPER_CLASS  = "com.peldelia.ext.access.client.ScheduleTaskInvokeHelper";
    public static final String   SERVICE_METHOD_NAME   = "invokeService";
    public static final String   LOGICFLOW_METHOD_NAME = "invokeLogicflow";
    // Quartz数据库表操作使用的常量
    public static final String   DAS_MANAGER_CLASS  = "com.allavan.das.entity.DASManager";
    public static final String   CREATE_TABLE_METHOD_NAME  = "createTables";
    public static final String   HBM_HELPER_CLASS  = "com.peldelia.ext.das.entity.HBMHelper";
    public static final String   DROP_TABLE_METHOD_NAME  = "dropTables";
}
