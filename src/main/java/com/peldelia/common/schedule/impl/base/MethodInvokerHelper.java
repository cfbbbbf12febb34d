/*
 * Loads a class by name and calls a named method on it through reflection, switching the thread's
 * context class loader for the duration of the call.
 */
package com.peldelia.common.schedule.impl.base;

import com.allavan.system.utility.ClassUtil;

/**
 * 通过反射调用本地对象方法的辅助类
 */
public class MethodInvokerHelper {

	/**
	 * 执行本地对象的指定方法
	 */
	public static Object invoke(String clazzName, String methodName, Object[] args) throws Throwable{
		ClassLoader defaultClassLoader = MethodInvokerHelper.class.getClassLoader();
		Class clazz = null;
		// Loading tries Class.forName, then this class's loader, then the thread's context loader.
		// The loader reached in this chain becomes the context loader during the call.
		try {
            clazz = Class.forName(clazzName);
        } catch (Throwable e) {
            try {
                clazz = defaultClassLoader.loadClass(clazzName);
            } catch (Throwable e1) {
                defaultClassLoader = Thread.currentThread().getContextClassLoader();
                clazz = defaultClassLoader.loadClass(clazzName);
            }
        }
		ClassLoader old = Thread.currentThread().getContextClassLoader();
		try {
            Thread.currentThread().setContextClassLoader(defaultClassLoader);
            Object target = null;
			// Instantiation failures are ignored and leave target null; reflective invoke then
			// only succeeds for static methods.
			try {
				target = clazz.newInstance();
			} catch (Throwable ignore) {
			}
			return ClassUtil.getMethod(clazz, methodName, args).invoke(target, args);
        } finally {
            // Restores the previous context loader even when the call throws.
            Thread.currentThread().setContextClassLoader(old);
        }
	}
}
