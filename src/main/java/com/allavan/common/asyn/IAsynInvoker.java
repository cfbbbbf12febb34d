package com.allavan.common.asyn;

import com.allavan.system.method.IPortableInput;

/**
 * 异步调用器：提交一次方法调用，立即返回其句柄。
 */
public interface IAsynInvoker {

    /**
     * 提交调用；回调随调用传到执行处，调用结束时被通知。
     */
    IAsynHandler call(IPortableInput input, IAsynCallback callback);
}
