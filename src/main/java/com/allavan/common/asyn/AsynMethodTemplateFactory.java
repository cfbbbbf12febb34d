/*
 * Builds asynchronous method-call templates by wrapping a new ThreadAsynInvoker or JmsAsynInvoker
 * in a new MuoAsynMethodTemplate on every call. Shorter overloads fill in defaults and delegate to
 * the longest overload of their family. Thread templates default the caller to
 * LocalMethodCaller.getInstance(), and JMS templates default the invoker app name and the JNDI
 * properties to null. Overloads that take an IMUODataContext pass it to the template's
 * two-argument constructor, and the others use the one-argument constructor.
 */
package com.allavan.common.asyn;

import com.allavan.data.datacontext.IMUODataContext;
import com.allavan.system.method.IPortableCaller;
import com.peldelia.common.asyn.impl.JmsAsynInvoker;
import com.peldelia.common.asyn.impl.ThreadAsynInvoker;
import com.peldelia.ext.system.method.LocalMethodCaller;

import java.util.Properties;

/**
 * 用于产生{@link AsynMethodTemplate}异步方法调用模板<br>
 * <br>
 * 模板不同之处在于所使用的异步调用器（线程或JMS）<br>
 * 以及是否带有{@link IMUODataContext}<br>
 * 模板产生过程如果不做特殊说明使用{@link LocalMethodCaller}<br>
 */
public class AsynMethodTemplateFactory extends
		MuoAsynMethodTemplateThreadFactory {
	/** 默认取LocalMethodCaller向线程池提交任务<br> */
	public static AsynMethodTemplate createThreadAsynMethodTemplate() {
		return createThreadAsynMethodTemplate(LocalMethodCaller.getInstance());
	}

	/**
	 * 指定IPortableCaller向线程池提交异步方法调用任务<br>
	 */
	public static AsynMethodTemplate createThreadAsynMethodTemplate(
			IPortableCaller caller) {
		return new MuoAsynMethodTemplate(new ThreadAsynInvoker(caller));
	}

	/**
	 * 对JmsAsynInvoker的封装不设置JNDI配置采取默认<br>
	 */
	public static AsynMethodTemplate createJmsAsynMethodTemplate() {
		// The cast selects the Properties overload, because a bare null would match the
		// IMUODataContext overload just as well and fail to compile as ambiguous.
		return createJmsAsynMethodTemplate((Properties) null);
	}

	public static AsynMethodTemplate createJmsAsynMethodTemplate(
			Properties jndiEnvironment) {
		// Casting to String keeps this call from clashing with the (IMUODataContext, Properties)
		// overload, so a null app name reaches JmsAsynInvoker.
		return createJmsAsynMethodTemplate((String) null, jndiEnvironment);
	}

	public static AsynMethodTemplate createJmsAsynMethodTemplate(
			String invokerAppName, Properties jndiEnvironment) {
		return new MuoAsynMethodTemplate(new JmsAsynInvoker(invokerAppName,
				jndiEnvironment));
	}

	/** 包含MUODATACONTEXT参数的异步方法调用模板<br> */
	public static AsynMethodTemplate createThreadAsynMethodTemplate(
			IMUODataContext muoContext) {
		return createThreadAsynMethodTemplate(muoContext,
				LocalMethodCaller.getInstance());
	}

	public static AsynMethodTemplate createThreadAsynMethodTemplate(
			IMUODataContext muoContext, IPortableCaller caller) {
		return new MuoAsynMethodTemplate(muoContext, new ThreadAsynInvoker(
				caller));
	}

	public static AsynMethodTemplate createJmsAsynMethodTemplate(
			IMUODataContext muoContext) {
		return createJmsAsynMethodTemplate(muoContext, (Properties) null);
	}

	public static AsynMethodTemplate createJmsAsynMethodTemplate(
			IMUODataContext muoContext, Properties jndiEnvironment) {
		return createJmsAsynMethodTemplate(muoContext, (String) null,
				jndiEnvironment);
	}

	public static AsynMethodTemplate createJmsAsynMethodTemplate(
			IMUODataContext muoContext, String invokerAppName,
			Properties jndiEnvironment) {
		return new MuoAsynMethodTemplate(muoContext, new JmsAsynInvoker(
				invokerAppName, jndiEnvironment));
	}
}
