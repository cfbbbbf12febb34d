/*
 * Single-method contract that executes an IPortableInput and returns its result; any Throwable may
 * escape.
 */
package com.allavan.system.method;

/**
 * 执行一次可传递的方法调用。
 */
public interface IPortableCaller {

    Object call(IPortableInput input) throws Throwable;
}
