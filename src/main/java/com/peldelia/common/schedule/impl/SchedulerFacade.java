/*
 * Manages one named Quartz scheduler and the tasks held in it. getSchedulerInstance creates the
 * Scheduler lazily from defaults plus the map given to configure. Every task operation goes
 * through that method, so the first call after construction or after stop builds a fresh instance.
 * Tasks are durable Quartz jobs whose JobDataMap carries the ITaskDetail, run by TaskExecuteJob or
 * StatefulTaskExecuteJob, and triggers are attached under generated unique names. getTaskState
 * folds a job's trigger states into one task state for the listing and detail methods.
 */
package com.peldelia.common.schedule.impl;

import com.allavan.common.schedule.mbean.ScheduleManagerMBean;
import com.allavan.runtime.core.TraceLoggerFactory;
import com.allavan.system.logging.Logger;
import com.allavan.system.utility.StringUtil;
import com.peldelia.common.schedule.impl.base.LogicflowTaskDetail;
import com.peldelia.common.schedule.impl.base.MethodTaskDetail;
import com.peldelia.common.schedule.impl.base.SCAServiceTaskDetail;
import com.peldelia.ext.common.schedule.ExceptionConstant;
import com.peldelia.ext.common.schedule.ITaskDetail;
import com.peldelia.ext.common.schedule.ITrigger;
import com.peldelia.ext.common.schedule.ScheduleRuntimeException;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;

import org.quartz.Job;
import org.quartz.JobDetail;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.impl.StdSchedulerFactory;
import org.quartz.simpl.SimpleThreadPool;

/**
 * 一个命名的Quartz调度器。按configure的org.quartz.*配置在第一次使用时建立（没有配置存储时用Quartz的内存存储）；
 * 停止即关闭并丢弃实例，再次启动时重新建立。
 * <p>
 * 任务在Quartz的默认组中，任务名即Job名，任务详情在JobDataMap的__task_detail_info下；任务保留到删除为止，
 * 触发器都已完成时也在。
 */
public class SchedulerFacade {

    private static Logger log = TraceLoggerFactory.getLogger(SchedulerFacade.class);

    /**
     * JobDataMap key under which addTask stores the ITaskDetail and getTaskDetail reads it back.
     */
    private static final String TASK_DETAIL_KEY = "__task_detail_info";

    private static final String GROUP = Scheduler.DEFAULT_GROUP;

    private final String schedulerName;

    /**
     * Replaced as a whole by configure and read only when the scheduler is built. A later
     * configure has no effect on an existing instance until stop discards it.
     */
    private Map<String, String> config = new HashMap<String, String>();

    /**
     * Null until first use and again after stop; the synchronized methods read and write it under
     * this object's monitor.
     */
    private Scheduler scheduler;

    public SchedulerFacade(String schedulerName) {
        this.schedulerName = schedulerName;
    }

    public String getSchedulerName() {
        return schedulerName;
    }

    /**
     * @return 任务存储的数据源名称，未配置时为null
     */
    public String getDatasourceName() {
        // Reads the stored config directly, so it reflects the last configure even when the live
        // scheduler was built from older settings.
        return config.get("org.quartz.jobStore.dataSource");
    }

    /**
     * 设置Quartz配置（org.quartz.*），在下一次建立调度器时生效。
     */
    public synchronized void configure(Map<String, String> config) {
        // A copy is kept, so later changes to the caller's map do not leak in.
        this.config = new HashMap<String, String>(config);
    }

    /**
     * 取得Quartz调度器，没有时按配置建立：实例名为调度器名称，默认10个线程，集群时实例ID为AUTO。
     */
    public synchronized Scheduler getSchedulerInstance() throws SchedulerException {
        if (scheduler == null) {
            Properties props = new Properties();
            props.setProperty("org.quartz.scheduler.instanceName", schedulerName);
            props.setProperty("org.quartz.threadPool.class", SimpleThreadPool.class.getName());
            props.setProperty("org.quartz.threadPool.threadCount", "10");
            // A clustered job store needs a distinct instance id on each node, and AUTO makes
            // Quartz generate one.
            if ("true".equalsIgnoreCase(config.get("org.quartz.jobStore.isClustered"))) {
                props.setProperty("org.quartz.scheduler.instanceId", "AUTO");
            }
            // Defaults are set first and config is applied last, so any org.quartz.* key in config
            // overrides them, including threadCount and instanceId.
            props.putAll(config);
            scheduler = new StdSchedulerFactory(props).getScheduler();
        }
        return scheduler;
    }

    public synchronized boolean isStarted() {
        try {
            // The scheduler counts as started only when it exists, has been started, is not in
            // standby and is not shut down. A SchedulerException reads as not started.
            return scheduler != null && scheduler.isStarted() && !scheduler.isInStandbyMode() && !scheduler.isShutdown();
        } catch (SchedulerException e) {
            return false;
        }
    }

    public synchronized boolean start() {
        try {
            // start creates the scheduler on demand, so configure must come before the first start
            // for its settings to apply. A failure is logged and reported as false rather than
            // thrown.
            getSchedulerInstance().start();
            return true;
        } catch (SchedulerException e) {
            log.error("Scheduler[{0}] cannot start!", new Object[] { schedulerName }, e);
            return false;
        }
    }

    /**
     * 停止调度器，不等待执行中的任务。
     */
    @Deprecated
    public boolean stop() {
        return stop(false);
    }

    /**
     * 关闭并丢弃调度器实例。
     *
     * @param waitForJobsToComplete 是否等待执行中的任务完成
     */
    public synchronized boolean stop(boolean waitForJobsToComplete) {
        // With no instance, stop does nothing and reports success.
        if (scheduler == null) {
            return true;
        }
        try {
            scheduler.shutdown(waitForJobsToComplete);
            return true;
        } catch (SchedulerException e) {
            log.error("Scheduler[{0}] cannot stop!", new Object[] { schedulerName }, e);
            return false;
        } finally {
            // The field is cleared in finally, so even a failed shutdown leaves no instance, and
            // the next use builds a new one from the current config.
            scheduler = null;
        }
    }

    /**
     * Wraps a scheduler failure in ScheduleRuntimeException, formatting the scheduler name,
     * operation verb, task name and cause message into the text. The listing and bulk calls pass
     * "*" as the task name.
     */
    private ScheduleRuntimeException error(String operation, String taskName, Throwable t) {
        return new ScheduleRuntimeException(ExceptionConstant.SCHEDULING_13106030, "Scheduler[{0}] cannot {1} task[{2}]: {3}",
                new Object[] { schedulerName, operation, taskName, t.getMessage() }, t);
    }

    public void addTask(ITaskDetail taskDetail) {
        // An empty trigger array adds a durable task that runs only when fired manually or once
        // triggers are added later.
        addTask(taskDetail, new ITrigger[0]);
    }

    public void addTask(ITaskDetail taskDetail, ITrigger trigger) {
        addTask(taskDetail, new ITrigger[] { trigger });
    }

    /**
     * 添加任务，同名的任务被替换。
     */
    public void addTask(ITaskDetail taskDetail, ITrigger[] triggers) {
        // Defaults: replace an existing task of the same name and do not fire it immediately.
        addTask(taskDetail, triggers, true, false);
    }

    /**
     * @param isReplace 同名的任务已存在时替换（连同其触发器），否则保持不变
     * @param isLanchingAtOnce isReplace为true时，添加后立刻执行一次
     */
    public void addTask(ITaskDetail taskDetail, ITrigger[] triggers, boolean isReplace, boolean isLanchingAtOnce) {
        String taskName = taskDetail.getTaskName();
        try {
            Scheduler scheduler = getSchedulerInstance();
            // When the name exists and isReplace is false, the method returns silently and leaves
            // the old job and triggers as they were. With isReplace, deleteJob also removes the
            // old job's triggers.
            if (scheduler.getJobDetail(taskName, GROUP) != null) {
                if (!isReplace) {
                    return;
                }
                scheduler.deleteJob(taskName, GROUP);
            }
            // Stateful details get StatefulTaskExecuteJob. Quartz does not run a StatefulJob's
            // executions concurrently, and it stores the job's data map again after each run.
            JobDetail job = new JobDetail(taskName, GROUP,
                    taskDetail.isStateful() ? StatefulTaskExecuteJob.class : TaskExecuteJob.class);
            // Durability keeps the job stored after its triggers finish or are removed. It is why
            // tasks remain until deleted, and why addJob accepts a job that has no trigger.
            job.setDurability(true);
            // The ITaskDetail goes into the JobDataMap, so a persistent job store has to serialize
            // it.
            job.getJobDataMap().put(TASK_DETAIL_KEY, taskDetail);
            // The replace flag is false here because any existing job was already deleted above.
            scheduler.addJob(job, false);
            scheduleTriggers(scheduler, taskName, triggers);
            // Both flags must be true to fire at once; for example, addTask(d, t, false, true) for
            // a new name adds the task without firing it.
            if (isReplace && isLanchingAtOnce) {
                scheduler.triggerJob(taskName, GROUP);
            }
        } catch (SchedulerException e) {
            // Only SchedulerException is wrapped; runtime exceptions from the task detail or the
            // triggers pass through unchanged.
            throw error("add", taskName, e);
        }
    }

    /**
     * 触发器复制后命名，指向任务再加入调度器（工厂建立的触发器没有名字）。
     */
    private static void scheduleTriggers(Scheduler scheduler, String taskName, ITrigger[] triggers)
            throws SchedulerException {
        // The name and job binding are set on the trigger taken from a clone, not on the ITrigger
        // passed in.
        for (ITrigger trigger : triggers) {
            org.quartz.Trigger quartzTrigger = trigger.clone().getTrigger();
            // The name is the task name, an underscore and a random UUID. Scheduling the same
            // ITrigger twice for one task therefore gives two distinct triggers rather than a name
            // clash.
            quartzTrigger.setName(StringUtil.concat(taskName, "_", UUID.randomUUID()));
            quartzTrigger.setGroup(GROUP);
            quartzTrigger.setJobName(taskName);
            quartzTrigger.setJobGroup(GROUP);
            // scheduleJob with a bare trigger requires the job to be stored already, which is why
            // addTask calls this after addJob.
            scheduler.scheduleJob(quartzTrigger);
        }
    }

    /**
     * Adds triggers alongside the task's current ones. For a missing task scheduleJob fails, and
     * the failure is reported as ScheduleRuntimeException.
     */
    public void addTrigger(String taskName, ITrigger[] triggers) {
        try {
            scheduleTriggers(getSchedulerInstance(), taskName, triggers);
        } catch (SchedulerException e) {
            throw error("add triggers to", taskName, e);
        }
    }

    public void updateTask(String taskName, ITrigger trigger) {
        updateTask(taskName, new ITrigger[] { trigger });
    }

    public void updateTask(String taskName, ITrigger[] triggers) {
        updateTask(taskName, triggers, false);
    }

    /**
     * 以新的触发器替换任务的所有触发器。
     */
    public void updateTask(String taskName, ITrigger[] triggers, boolean isLanchingAtOnce) {
        try {
            Scheduler scheduler = getSchedulerInstance();
            // Old triggers are removed before the new ones are added. Because the job is durable,
            // unscheduling its last trigger does not delete it.
            for (org.quartz.Trigger old : scheduler.getTriggersOfJob(taskName, GROUP)) {
                scheduler.unscheduleJob(old.getName(), old.getGroup());
            }
            scheduleTriggers(scheduler, taskName, triggers);
            if (isLanchingAtOnce) {
                // triggerJob fires the task once now, in addition to the new schedule.
                scheduler.triggerJob(taskName, GROUP);
            }
        } catch (SchedulerException e) {
            throw error("update", taskName, e);
        }
    }

    public void deleteTask(String taskName) {
        try {
            // Deleting also unschedules the job's triggers. For an unknown name deleteJob returns
            // false, and no error is raised.
            getSchedulerInstance().deleteJob(taskName, GROUP);
        } catch (SchedulerException e) {
            throw error("delete", taskName, e);
        }
    }

    public void deleteTask() {
        // Names are listed once and deleted one by one, so a failure part way leaves the earlier
        // tasks already deleted.
        for (String taskName : getAllTaskName()) {
            deleteTask(taskName);
        }
    }

    public String[] getAllTaskName() {
        try {
            // Only the default group is listed, so jobs in other groups of the same scheduler are
            // not seen.
            return getSchedulerInstance().getJobNames(GROUP);
        } catch (SchedulerException e) {
            throw error("list", "*", e);
        }
    }

    public void pauseTask(String taskName) {
        try {
            getSchedulerInstance().pauseJob(taskName, GROUP);
        } catch (SchedulerException e) {
            throw error("pause", taskName, e);
        }
    }

    /**
     * This method lets SchedulerException escape unwrapped. pauseAll pauses every trigger group,
     * not only the default one.
     */
    public void pauseTask() throws SchedulerException {
        getSchedulerInstance().pauseAll();
    }

    public void resumeTask(String taskName) {
        try {
            getSchedulerInstance().resumeJob(taskName, GROUP);
        } catch (SchedulerException e) {
            throw error("resume", taskName, e);
        }
    }

    public void resumeTask() {
        try {
            // resumeAll resumes every trigger group, including triggers paused individually
            // through pauseTask(name).
            getSchedulerInstance().resumeAll();
        } catch (SchedulerException e) {
            throw error("resume", "*", e);
        }
    }

    /**
     * 任务的状态（ScheduleManagerMBean.STATE_*）：有触发器出错为ERROR，有可触发（或正在执行）的为NORMAL，
     * 否则有暂停的为PAUSED，没有触发器或都已完成为COMPLETE。
     */
    private static int getTaskState(Scheduler scheduler, String taskName) throws SchedulerException {
        // Starts as COMPLETE, so a job without triggers reports COMPLETE. Triggers in PAUSED then
        // NORMAL give NORMAL, and NORMAL then PAUSED also stays NORMAL, because PAUSED cannot
        // overwrite it. Any ERROR returns at once, and other Quartz states leave the value
        // unchanged.
        int taskState = ScheduleManagerMBean.STATE_COMPLETE;
        for (org.quartz.Trigger trigger : scheduler.getTriggersOfJob(taskName, GROUP)) {
            int state = scheduler.getTriggerState(trigger.getName(), trigger.getGroup());
            if (state == org.quartz.Trigger.STATE_ERROR) {
                return ScheduleManagerMBean.STATE_ERROR;
            } else if (state == org.quartz.Trigger.STATE_NORMAL || state == org.quartz.Trigger.STATE_BLOCKED) {
                taskState = ScheduleManagerMBean.STATE_NORMAL;
            } else if (state == org.quartz.Trigger.STATE_PAUSED && taskState != ScheduleManagerMBean.STATE_NORMAL) {
                taskState = ScheduleManagerMBean.STATE_PAUSED;
            }
        }
        return taskState;
    }

    /**
     * @param state ScheduleManagerMBean.STATE_*
     * @return 处于该状态的任务名
     */
    public String[] getStateTaskNames(int state) {
        try {
            Scheduler scheduler = getSchedulerInstance();
            List<String> names = new ArrayList<String>();
            for (String taskName : scheduler.getJobNames(GROUP)) {
                // Each task's state takes further scheduler queries, so the cost grows with the
                // number of tasks times their triggers.
                if (getTaskState(scheduler, taskName) == state) {
                    names.add(taskName);
                }
            }
            return names.toArray(new String[0]);
        } catch (SchedulerException e) {
            throw error("list", "*", e);
        }
    }

    /**
     * 任务的种类（ScheduleManagerMBean.TASK_TYPE_*），目标类为Quartz Job的方法任务是Quartz任务。
     */
    private static int getTaskType(ITaskDetail taskDetail) {
        if (taskDetail instanceof SCAServiceTaskDetail) {
            return ScheduleManagerMBean.TASK_TYPE_SERVICE;
        } else if (taskDetail instanceof LogicflowTaskDetail) {
            return ScheduleManagerMBean.TASK_TYPE_LOGICFLOW;
        } else if (taskDetail instanceof MethodTaskDetail) {
            try {
                // Class.forName uses this class's loader. If the target cannot be loaded, the
                // Throwable is swallowed and the task is reported as plain Java.
                if (Job.class.isAssignableFrom(Class.forName(taskDetail.getTargetName()))) {
                    return ScheduleManagerMBean.TASK_TYPE_QUARTZ;
                }
            } catch (Throwable ignore) {
            }
            return ScheduleManagerMBean.TASK_TYPE_JAVA;
        }
        // A null detail fails every instanceof test and ends here as OTHER.
        return ScheduleManagerMBean.TASK_TYPE_OTHER;
    }

    /**
     * 任务的详细信息：taskName、taskType（TASK_TYPE_*）、targetName、targetOperation、targetArgs、stateful、
     * state（STATE_*）、nextFireTime、previousFireTime；withTriggers为true时还有triggers（ITrigger[]）。
     *
     * @return 任务不存在时为null
     */
    public Map<String, Object> getTaskDetail(String taskName, boolean withTriggers) {
        try {
            Scheduler scheduler = getSchedulerInstance();
            JobDetail job = scheduler.getJobDetail(taskName, GROUP);
            if (job == null) {
                return null;
            }
            // A job not added through addTask, or one whose map holds something else, yields a
            // null detail. targetName then falls back to the job class name, and operation and
            // args are null.
            Object detail = job.getJobDataMap().get(TASK_DETAIL_KEY);
            ITaskDetail taskDetail = detail instanceof ITaskDetail ? (ITaskDetail) detail : null;
            Map<String, Object> map = new LinkedHashMap<String, Object>();
            map.put("taskName", taskName);
            map.put("taskType", getTaskType(taskDetail));
            map.put("targetName", taskDetail == null ? job.getJobClass().getName() : taskDetail.getTargetName());
            map.put("targetOperation", taskDetail == null ? null : taskDetail.getTargetOperation());
            map.put("targetArgs", taskDetail == null ? null : taskDetail.getTargetArgs());
            // stateful comes from the Quartz job class, so it matches which of the two job classes
            // addTask chose.
            map.put("stateful", job.isStateful());
            map.put("state", getTaskState(scheduler, taskName));
            org.quartz.Trigger[] quartzTriggers = scheduler.getTriggersOfJob(taskName, GROUP);
            Date next = null;
            Date previous = null;
            ITrigger[] triggers = new ITrigger[quartzTriggers.length];
            // Keeps the earliest next fire time and the latest previous fire time across all
            // triggers; for example, triggers due at 10:00 and 09:30 give a nextFireTime of 09:30.
            for (int i = 0; i < quartzTriggers.length; i++) {
                Date time = quartzTriggers[i].getNextFireTime();
                if (time != null && (next == null || time.before(next))) {
                    next = time;
                }
                time = quartzTriggers[i].getPreviousFireTime();
                if (time != null && (previous == null || time.after(previous))) {
                    previous = time;
                }
                // Each Quartz trigger is wrapped in Trigger, an ITrigger, even when withTriggers
                // is false.
                triggers[i] = new Trigger(quartzTriggers[i]);
            }
            map.put("nextFireTime", next);
            map.put("previousFireTime", previous);
            if (withTriggers) {
                map.put("triggers", triggers);
            }
            return map;
        } catch (SchedulerException e) {
            throw error("read", taskName, e);
        }
    }

    public List<Map<String, Object>> getAllTaskDetail(boolean withTriggers) {
        List<Map<String, Object>> details = new ArrayList<Map<String, Object>>();
        for (String taskName : getAllTaskName()) {
            Map<String, Object> detail = getTaskDetail(taskName, withTriggers);
            // A task deleted between listing and reading returns null here and is skipped.
            if (detail != null) {
                details.add(detail);
            }
        }
        return details;
    }
}
