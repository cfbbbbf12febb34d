/*
 * Runs one scheduled task as a Quartz job. It wraps the Quartz context in a TaskExecutionContext,
 * puts a cloned server-user data context on the current thread, and calls listeners before and
 * after the task. It picks an invoker from the concrete type of the task detail. The result, or
 * any caught throwable, is stored on the task context instead of being rethrown, so the
 * after-listeners and later readers see the outcome. Entry, exit and running time go to the system
 * and engine loggers. The finally block stores stateful details in the job data map and resets the
 * thread's data context.
 */
package com.peldelia.common.schedule.impl;

import com.allavan.common.muo.VirtualUserObjectTypes;
import com.allavan.data.datacontext.DataContextManager;
import com.allavan.data.datacontext.IMUODataContext;
import com.allavan.runtime.core.TraceLoggerFactory;
import com.allavan.system.logging.Logger;
import com.allavan.system.utility.StringUtil;
import com.peldelia.common.schedule.impl.base.LogicflowTaskDetail;
import com.peldelia.common.schedule.impl.base.LogicflowTaskInvoker;
import com.peldelia.common.schedule.impl.base.MethodInvokerHelper;
import com.peldelia.common.schedule.impl.base.MethodTaskDetail;
import com.peldelia.common.schedule.impl.base.MethodTaskInvoker;
import com.peldelia.common.schedule.impl.base.SCAServiceTaskDetail;
import com.peldelia.common.schedule.impl.base.SCAServiceTaskInvoker;
import com.peldelia.ext.common.logging.EngineLogger;
import com.peldelia.ext.common.logging.LoggerFactory;
import com.peldelia.ext.common.logging.SysLogger;
import com.peldelia.ext.common.muo.MUODataContextHelper;
import com.peldelia.ext.common.schedule.ExceptionConstant;
import com.peldelia.ext.common.schedule.ITaskDetail;
import com.peldelia.ext.common.schedule.ITaskListener;
import com.peldelia.ext.common.schedule.ScheduleRuntimeException;
import com.peldelia.ext.common.schedule.TaskExecutionContext;

import java.io.Serializable;

import org.quartz.Job;
import org.quartz.JobExecutionContext;

public class TaskExecuteJob implements Job, Serializable {
    private static final long serialVersionUID = 6791019579407835141L;
    private static Logger log = TraceLoggerFactory.getLogger(TaskExecuteJob.class);

	/**
	 * Returns a clone of the server-user data context so the job works on its own copy. If the
	 * lookup fails, or returns null, it logs a warning and returns null. If only the clone fails,
	 * the uncloned context is returned.
	 */
	private static IMUODataContext getMuoDatacontext(){
        IMUODataContext muo = null;
		try{
			muo = MUODataContextHelper.getCustomMUO(VirtualUserObjectTypes.SERVER_USER);
			muo = (IMUODataContext)muo.clone();
		}catch(Throwable e){
		    log.warn("GetMuoDatacontext error!", e);
		}
		return muo;
	}
	
    public void execute(JobExecutionContext context) throws ScheduleRuntimeException {
    	// 开始时间
    	long beginTime = System.currentTimeMillis();
    	// 设置日志
    	SysLogger sysLogger = LoggerFactory.getScheduleSysLogger();
    	EngineLogger engineLogger = LoggerFactory.getScheduleCurrentEngineLogger();
    	TaskExecutionContext taskContext = new TaskExecutionContext(context);
    	ITaskDetail taskDetail = taskContext.getTaskDetail();
    	// With no task detail, the Quartz job's full name is used for logging, so the failing job
    	// can still be identified.
    	String qName = taskDetail == null ? context.getJobDetail().getFullName() : taskDetail.getTaskName();
    	try{
    	    // 初始化执行上下文
    		Object returnObj = null;
    		// Installed before any listener or invoker runs; the reset in the finally block
    		// removes it again.
    		DataContextManager.current().setMUODataContext(getMuoDatacontext());
    		sysLogger.entry(qName, null, null);
    		if (engineLogger.isEngineEnabled()) {
    			engineLogger.log("start", StringUtil.concat("[@qName][", qName, "]"));
    		}
    		// 如果任务没有执行逻辑
    		if (taskDetail == null) {
    			sysLogger.exception("TaskDetail is null");
    			log.error("TaskDetail[task={0}] is null", context.getJobDetail().getFullName());
    			// Thrown as ScheduleRuntimeException so the catch block below does not log it a
    			// second time and only records it on the task context.
    			throw new ScheduleRuntimeException(ExceptionConstant.SCHEDULING_13106030, new String[] { "it is not EOS Task!" });
    		}
    		// 触发任务执行监听器
    		for (ITaskListener listener : taskDetail.getTaskListeners()) {
    			// Each listener is isolated: a failing before-listener is logged, and the
    			// remaining listeners and the task still run.
    			try {
    				listener.taskBeforeExecuted(taskContext);
    			}catch (Throwable ignore) {
    			    log.warn("Listener execute before error!", ignore);
    			}
    		}

    		// 根据任务类型执行任务
    		if (taskDetail instanceof MethodTaskDetail) {
    			Class<?> jobClass = null;
    			try{
    				jobClass = Class.forName(taskDetail.getTargetName());
    			}catch (Exception ignore) {
    			    log.warn("[Task={0}, targerName={1}] cannot load!", 
    			            new Object[]{taskDetail.getTaskName(), taskDetail.getTargetName()}, 
    			            ignore);
    			}
                // If the target class loads and implements Quartz Job, its operation gets the
                // Quartz context as its only argument. If the class cannot be loaded or is not a
                // Job, MethodTaskInvoker calls it with the configured arguments.
                if (jobClass != null && Job.class.isAssignableFrom(jobClass)) {//this is a quartz job
                    returnObj = MethodInvokerHelper.invoke(taskDetail.getTargetName(),
                            taskDetail.getTargetOperation(), new Object[] { context });
                } else {
                    ITaskInvoker invoker = new MethodTaskInvoker();
                    returnObj = invoker.invoke(taskDetail);
                }
    		} else if (taskDetail instanceof LogicflowTaskDetail) {
    		    ITaskInvoker invoker = new LogicflowTaskInvoker();
    			returnObj = invoker.invoke(taskDetail);
    		} else if (taskDetail instanceof SCAServiceTaskDetail){
    		    ITaskInvoker invoker = new SCAServiceTaskInvoker();
    		    returnObj = invoker.invoke(taskDetail);
    		}
    		
    		// Any other detail type leaves returnObj null, and null is stored as the result.
    		taskContext.setResult(returnObj);
    		
    		// 计算任务执行时间
    		long runningTime = System.currentTimeMillis() - beginTime;
    		if (engineLogger.isEngineEnabled()) {
    			engineLogger.log("end", StringUtil.concat("[@qName][", qName, "][@runningTime][", runningTime, "]"));
    		}
    		sysLogger.exit(qName, runningTime + "", null);
    	}catch(Throwable t) {
    		// ScheduleRuntimeException is not logged here. No throwable is rethrown, so execute
    		// returns normally and the failure is seen only through the task context.
    		if (!(t instanceof ScheduleRuntimeException)) {
    			sysLogger.exception(qName, null, t.getMessage());
    			engineLogger.log("exception", StringUtil.concat("[@qName][", taskDetail.getTaskName(), "]"), t);
    			log.warn("Task execute  error!", t);
    		}
    		taskContext.setException(t);
    	}finally{
    		// 触发任务执行监听器
    		if (taskDetail != null) {
    			// After-listeners run on success and on failure, each with its errors caught, so
    			// they can read the result or exception set above.
    			for (ITaskListener listener : taskDetail.getTaskListeners()) {
    				try {
    					listener.taskAfterExecuted(taskContext);
    				}catch(Throwable ignore){
    				    log.warn("Listener execute after error!", ignore);
    				}
    			}
    		}
    		
    		// 将任务信息放入JobDataMap
            if ( taskDetail != null && taskDetail.isStateful()) {
				// For stateful tasks the detail is stored under "__task_detail_info" in the job
				// data map.
				context.getJobDetail().getJobDataMap().put("__task_detail_info", taskDetail);
            }
            // Clears the data context set at the start so it does not stay on the thread after the
            // job.
            DataContextManager.current().reset();
    	}
    }
}
