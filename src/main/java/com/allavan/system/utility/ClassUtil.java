/*
 * Reflection helpers: one loads a class through a chosen loader, the other picks a public method
 * whose parameters accept a given argument array.
 */
package com.allavan.system.utility;

import java.lang.reflect.Method;

import org.apache.commons.lang.ClassUtils;

/**
 * 类和方法的反射工具。
 */
public class ClassUtil {

    private ClassUtil() {
    }

    /**
     * 用给定的类加载器加载类，找不到时抛出异常。
     */
    public static Class<?> getClass(ClassLoader classLoader, String className) throws ClassNotFoundException {
        // initialize is true, so the class's static initializers run when it is first loaded.
        return Class.forName(className, true, classLoader);
    }

    /**
     * 按名称、参数个数和参数类型找出方法；参数可以为null，包装类型可以匹配基本类型。
     */
    public static Method getMethod(Class<?> clazz, String methodName, Object[] args) throws NoSuchMethodException {
        int count = args == null ? 0 : args.length;
        // getMethods covers only public methods, inherited ones included. The first match in their
        // unspecified order wins, so with f(Object) and f(String) and a String argument, either
        // may be returned.
        for (Method method : clazz.getMethods()) {
            Class<?>[] types = method.getParameterTypes();
            if (!method.getName().equals(methodName) || types.length != count) {
                continue;
            }
            boolean match = true;
            for (int i = 0; i < count && match; i++) {
                // A null argument fits any reference parameter but never a primitive one.
                if (args[i] == null) {
                    match = !types[i].isPrimitive();
                } else {
                    // The true flag enables autoboxing, so an Integer argument matches an int
                    // parameter.
                    match = ClassUtils.isAssignable(args[i].getClass(), types[i], true);
                }
            }
            if (match) {
                return method;
            }
        }
        throw new NoSuchMethodException(clazz.getName() + "." + methodName + " with " + count + " arguments");
    }
}
