/*
 * Serializable call description with a property bag, which ThreadAsynInvoker uses to carry the
 * callback and the data context.
 */
package com.allavan.system.method;

import java.io.Serializable;

/**
 * 一次可传递的方法调用：目标类、方法、参数，以及附带的属性。
 */
public interface IPortableInput extends Serializable {

    String getTargetName();

    String getMethodName();

    Object[] getArgs();

    void setProperty(String key, Object value);

    Object getProperty(String key);
}
