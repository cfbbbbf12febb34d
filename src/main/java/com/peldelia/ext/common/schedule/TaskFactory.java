package com.peldelia.ext.common.schedule;

import com.peldelia.common.schedule.impl.base.LogicflowTaskDetail;
import com.peldelia.common.schedule.impl.base.MethodTaskDetail;
import com.peldelia.common.schedule.impl.base.SCAServiceTaskDetail;

import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.StatefulJob;

/**
 * 任务生成工厂类
 * 
 */
public class TaskFactory {
  /**
   * 禁止通过默认构造函数实例化本类
   */
  private TaskFactory() {}
  /**
   * 根据传入的参数分别构造不同的<code>MethodTaskDetail</code>
   * </br>该<code>MethodTaskDetail</code>会执行调用javaClass中的方法
   * @param taskName 任务名，在同一个scheduler中只允许有一个，否则会覆盖
   * @param taskClassName 任务执行时所要调用的Java类名
   * @param taskMethodName 任务执行时所要调用的Java类中的方法名，该方法需要是public
   * @param taskMethodArgs 任务执行时所要调用的Java类中的方法的参数，不能为null
   * @param isStateful 是否为stateful的job
   * @return 根据传入的参数构造的新的<code>MethodTaskDetail</code>
   */
  public static ITaskDetail getMethodTask(String taskName, String taskClassName, String taskMethodName, Object[] taskMethodArgs, boolean isStateful) {
    // An empty listener array keeps the full overload from taking its null branch; both paths
    // register no listeners.
    return getMethodTask(taskName, taskClassName, taskMethodName, taskMethodArgs, new ITaskListener[0], isStateful);
  }
  /**
   * 根据传入的参数分别构造不同的<code>MethodTaskDetail</code>
   * </br>该<code>MethodTaskDetail</code>会执行调用javaClass中的方法
   * @param taskName 任务名，在同一个scheduler中只允许有一个，否则会覆盖
   * @param taskClassName 任务执行时所要调用的Java类名
   * @param taskMethodName 任务执行时所要调用的Java类中的方法名，该方法需要是public
   * @param taskMethodArgs 任务执行时所要调用的Java类中的方法的参数，不能为null
   * @param listeners 任务执行监听器array
   * @param isStateful 是否为stateful的job
   * @return 根据传入的参数构造的新的<code>MethodTaskDetail</code>
   */
  public static ITaskDetail getMethodTask(String taskName, String taskClassName, String taskMethodName, Object[] taskMethodArgs,
      ITaskListener[] listeners, boolean isStateful) {
    // Every call builds a new detail object, so callers never share listener lists or arguments
    // between tasks.
    MethodTaskDetail methodtask = new MethodTaskDetail();
    methodtask.setTaskName(taskName);
    methodtask.setTargetName(taskClassName);
    methodtask.setTargetOperation(taskMethodName);
    methodtask.setTargetArgs(taskMethodArgs);
    // A null listeners array is accepted and means no listeners; a null element inside the array
    // is still passed to addTaskListener.
    if (listeners != null) {
      for (ITaskListener listener : listeners) {
        methodtask.addTaskListener(listener);
      }
    }
    // Statefulness is set last, after target and listeners, on each of the three task kinds alike.
    methodtask.setStateful(isStateful);
    return methodtask;
  }
  /**
   * 根据传入的参数分别构造不同的<code>SCAServiceTaskDetail</code>
   * </br>该<code>SCAServiceTaskDetail</code>会执行调用scaServiceName中的服务方法
   * @param taskName 任务名
   * @param serviceName 任务执行时所要调用的SCAService/Job的名字
   * @param serviceOperation 任务执行时所要调用的SCAService/Job中的方法名
   * @param taskSCAArgs 任务执行时所要调用的SCAservice和方法的参数
   * @param isStateful 是否为stateful的job
   * @return 根据传入的参数构造的新的<code>SCAServiceTaskDetail</code>
   */
  public static ITaskDetail getSCAServiceTask(String taskName, String serviceName, String serviceOperation,
      Object[] taskSCAArgs, boolean isStateful) {
    // Same pattern as the method task: the empty array stands for no listeners.
    return getSCAServiceTask(taskName, serviceName, serviceOperation, taskSCAArgs, new ITaskListener[0], isStateful);
  }
  /**
   * 根据传入的参数分别构造不同的<code>SCAServiceTaskDetail</code>
   * </br>该<code>SCAServiceTaskDetail</code>会执行调用scaServiceName中的服务方法
   * @param taskName 任务名
   * @param serviceName 任务执行时所要调用的SCAService的名字
   * @param serviceOperation 任务执行时所要调用的SCAService方法名
   * @param taskSCAArgs 任务执行时所要调用的SCAservice和方法的参数
   * @param listeners 任务执行监听器array
   * @param isStateful 是否为stateful的job
   * @return 根据传入的参数构造的新的<code>SCAServiceTaskDetail</code>
   */
  public static ITaskDetail getSCAServiceTask(String taskName, String serviceName, String serviceOperation,
      Object[] taskSCAArgs, ITaskListener[] listeners, boolean isStateful) {
    // Built exactly like the method task, only the detail class differs; the target name here is a
    // service name rather than a class name.
    SCAServiceTaskDetail scaTask = new SCAServiceTaskDetail();
    scaTask.setTaskName(taskName);
    scaTask.setTargetName(serviceName);
    scaTask.setTargetOperation(serviceOperation);
    scaTask.setTargetArgs(taskSCAArgs);
    if (listeners != null) {
      for (ITaskListener listener : listeners) {
        scaTask.addTaskListener(listener);
      }
    }
    scaTask.setStateful(isStateful);
    return scaTask;
  }
  /**
   * 根据传入的参数分别构造不同的<code>LogicflowTaskDetail</code>
   * </br>该<code>LogicflowTaskDetail</code>会执行调用业务组件中的业务方法
   * @param taskName 任务名
   * @param bizComponentName 任务执行时所要调用的业务组件的名字
   * @param bizName 任务执行时所要调用的业务组件中的业务方法名
   * @param bizArgs 任务执行时所要调用的业务组件和业务方法的参数
   * @param isStateful 是否为stateful的job
   * @return 根据传入的参数构造的新的<code>LogicflowTaskDetail</code>
   */
  public static ITaskDetail getLogicflowTask(String taskName, String bizComponentName, String bizName, Object[] bizArgs,
      boolean isStateful) {
    // The empty array stands for no listeners, as in the other shorter overloads.
    return getLogicflowTask(taskName, bizComponentName, bizName, bizArgs, new ITaskListener[0], isStateful);
  }
  /**
   * 根据传入的参数分别构造不同的<code>LogicflowTaskDetail</code>
   * </br>该<code>LogicflowTaskDetail</code>会执行调用业务组件中的业务方法
   * @param taskName 任务名
   * @param bizComponentName 任务执行时所要调用的业务组件的名字
   * @param bizName 任务执行时所要调用的业务组件中的业务方法名
   * @param bizArgs 任务执行时所要调用的业务组件和业务方法的参数
   * @param listeners 任务执行监听器array
   * @param isStateful 是否为stateful的job
   * @return 根据传入的参数构造的新的<code>LogicflowTaskDetail</code>
   */
  public static ITaskDetail getLogicflowTask(String taskName, String bizComponentName, String bizName, Object[] bizArgs,
      ITaskListener[] listeners, boolean isStateful) {
    // Target name is the business component and operation the business method name.
    LogicflowTaskDetail bizTask = new LogicflowTaskDetail();
    bizTask.setTaskName(taskName);
    bizTask.setTargetName(bizComponentName);
    bizTask.setTargetOperation(bizName);
    bizTask.setTargetArgs(bizArgs);
    if (listeners != null) {
      for (ITaskListener listener : listeners) {
        bizTask.addTaskListener(listener);
      }
    }
    bizTask.setStateful(isStateful);
    return bizTask;
  }
  /**
   * 根据传入的QuartzJob构造新的<code>MethodTaskDetail</code>，任务执行时调用该Job的execute方法
   * @param taskName 任务名
   * @param quartzJob 需要添加的QuartzJob
   * @return 根据传入的参数构造的新的<code>MethodTaskDetail</code>
   */
  public static ITaskDetail getQuartzJobTask(String taskName, Job quartzJob) {
    // With a null job only the task name is set; target, arguments and statefulness stay at the
    // detail's defaults.
    MethodTaskDetail methodtask = new MethodTaskDetail();
    methodtask.setTaskName(taskName);
    if (quartzJob != null) {
      // Only the job's class name is kept, not the instance, so any state held in the given object
      // is not carried into the task.
      methodtask.setTargetName(quartzJob.getClass().getName());
      methodtask.setTargetOperation("execute");
      // The single argument is the class name of JobExecutionContext, a type marker for the
      // execute signature, not a context instance.
      methodtask.setTargetArgs(new Object[] { JobExecutionContext.class.getName() });
      // Statefulness follows the job type: a StatefulJob gives a stateful task, any other job a
      // non-stateful one.
      if (quartzJob instanceof StatefulJob) {
        methodtask.setStateful(true);
      }
      else {
        methodtask.setStateful(false);
      }
    }
    return methodtask;
  }
}
