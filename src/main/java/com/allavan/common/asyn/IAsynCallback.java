/*
 * Reports the outcome of an asynchronous call: onSuccess for a normal result, onFailure for a
 * thrown exception. NullAsynCallback is a shared do-nothing implementation for callers that need
 * no notice.
 */
package com.allavan.common.asyn;

import java.io.Serializable;

/**
 * 异步调用的回调，放在调用输入的callback_target属性中随调用传递，在执行调用的一方被通知。
 */
public interface IAsynCallback extends Serializable {

    /** 调用正常结束 */
    void onSuccess(Object result);

    /** 调用抛出异常 */
    void onFailure(Throwable exception);

    /**
     * 什么也不做的回调。
     */
    class NullAsynCallback implements IAsynCallback {

        private static final long serialVersionUID = 1L;

        /**
         * One shared instance is enough because the class holds no state.
         */
        public static final NullAsynCallback INSTANCE = new NullAsynCallback();

        public void onSuccess(Object result) {
        }

        public void onFailure(Throwable exception) {
        }
    }
}
