/*
 * Contract for one execution context: a name plus an engine logger holder that the implementer
 * stores and returns.
 */
package com.allavan.data.datacontext;

/**
 * 一个执行上下文（如一次逻辑流或页面流的执行）。
 */
public interface IDataContext {

    String getName();

    Object getEngineLoggerHolder();

    void setEngineLoggerHolder(Object engineLoggerHolder);
}
