/*
 * Handle for a submitted call. A caller can wait for the result with or without a millisecond
 * limit, and can check whether the call has completed.
 */
package com.allavan.common.asyn;

import java.util.concurrent.TimeoutException;

/**
 * 一次异步调用的句柄：取结果，或取调用抛出的异常。
 */
public interface IAsynHandler {

    /**
     * 等到调用结束，返回结果；调用失败时抛出它的异常。
     */
    Object getObject() throws Exception;

    /**
     * 最多等待timeout毫秒（0为一直等待），到时未结束抛出TimeoutException。
     */
    Object getObject(long timeout) throws TimeoutException, Exception;

    boolean isCompleted();
}
