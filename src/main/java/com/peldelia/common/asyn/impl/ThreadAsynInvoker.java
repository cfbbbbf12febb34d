/*
 * Runs IPortableCaller invocations on the pool from ExecutorServiceCache and returns an
 * IAsynHandler that waits on the resulting Future. The callback travels inside the input as the
 * callback_target property, and the user data context travels as another property. The static run
 * method reads both on the worker thread, installs the context, invokes the caller, notifies the
 * callback and resets the context. ExecutorServiceCache.init must have run before call, otherwise
 * getExecutorService returns null.
 */
package com.peldelia.common.asyn.impl;

import com.allavan.common.asyn.IAsynCallback;
import com.allavan.common.asyn.IAsynHandler;
import com.allavan.common.asyn.IAsynInvoker;
import com.allavan.common.asyn.MuoAsynMethodTemplate;
import com.allavan.data.datacontext.DataContextManager;
import com.allavan.data.datacontext.IMUODataContext;
import com.allavan.system.method.IPortableCaller;
import com.allavan.system.method.IPortableInput;

import java.lang.reflect.InvocationTargetException;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * 在{@link ExecutorServiceCache}的线程池中执行调用。
 */
public class ThreadAsynInvoker implements IAsynInvoker {

    private final IPortableCaller caller;

    public ThreadAsynInvoker(IPortableCaller caller) {
        this.caller = caller;
    }

    public IAsynHandler call(final IPortableInput input, IAsynCallback callback) {
        // A null callback is replaced by the null-object instance, so run always finds a callback
        // when it is entered through this method.
        input.setProperty("callback_target", callback != null ? callback : IAsynCallback.NullAsynCallback.INSTANCE);
        final Future<Object> future = ExecutorServiceCache.getExecutorService().submit(new Callable<Object>() {
            public Object call() throws Exception {
                return run(caller, input);
            }
        });
        return new IAsynHandler() {
            public Object getObject() throws Exception {
                return getObject(0);
            }

            // A timeout of 0 or less waits without limit. A positive value is in milliseconds and
            // ends in TimeoutException when it is exceeded.
            public Object getObject(long timeout) throws TimeoutException, Exception {
                try {
                    return timeout > 0 ? future.get(timeout, TimeUnit.MILLISECONDS) : future.get();
                } catch (ExecutionException e) {
                    // Unwraps the Future's ExecutionException so that callers see the exception
                    // run threw, cast to Exception.
                    throw (Exception) e.getCause();
                }
            }

            public boolean isCompleted() {
                return future.isDone();
            }
        };
    }

    /**
     * 在当前线程执行一次调用：以输入带来的用户上下文执行，结束后通知输入中的回调（callback_target），
     * 返回结果或抛出调用本身的异常（不是Exception时包在ExecutionException中）。
     */
    public static Object run(IPortableCaller caller, IPortableInput input) throws Exception {
        IAsynCallback callback = (IAsynCallback) input.getProperty("callback_target");
        Object result;
        try {
            // The context is set inside the try, so the finally reset runs even when setting it
            // fails.
            DataContextManager.current().setMUODataContext(
                    (IMUODataContext) input.getProperty(MuoAsynMethodTemplate.MUO_DATA_CONTEXT));
            result = caller.call(input);
        } catch (Throwable e) {
            // Reflective callers wrap the target's exception in InvocationTargetException.
            // Unwrapping it reports the real failure to both the callback and the caller.
            Throwable cause = e instanceof InvocationTargetException ? ((InvocationTargetException) e).getTargetException() : e;
            if (callback != null) {
                callback.onFailure(cause);
            }
            // An Exception is rethrown as is. Any other Throwable, such as an Error, is wrapped in
            // ExecutionException so the method keeps its throws Exception signature.
            throw cause instanceof Exception ? (Exception) cause : new ExecutionException(cause);
        } finally {
            DataContextManager.current().reset();
        }
        // onSuccess runs after the finally reset and outside the try. The callback therefore no
        // longer sees the caller's data context, and an exception it throws does not reach
        // onFailure.
        if (callback != null) {
            callback.onSuccess(result);
        }
        return result;
    }
}
