/*
 * Runs a portable method call in this JVM by passing the input's target name, method name and
 * arguments to MethodInvokerHelper.invoke and returning its result or its exception; getInstance
 * returns one shared instance.
 */
package com.peldelia.ext.system.method;

import com.allavan.system.method.IPortableCaller;
import com.allavan.system.method.IPortableInput;
import com.peldelia.common.schedule.impl.base.MethodInvokerHelper;

/**
 * 在本JVM中执行方法调用。
 */
public class LocalMethodCaller implements IPortableCaller {

    private static final LocalMethodCaller instance = new LocalMethodCaller();

    public static LocalMethodCaller getInstance() {
        return instance;
    }

    public Object call(IPortableInput input) throws Throwable {
        return MethodInvokerHelper.invoke(input.getTargetName(), input.getMethodName(), input.getArgs());
    }
}
