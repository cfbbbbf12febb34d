/*
 * Extends the asynchronous template so that each call input also carries a user data context under
 * the MUO_DATA_CONTEXT key. The context is the one fixed at construction or, if none was given,
 * the calling thread's current one, looked up anew on every call. If neither exists, no property
 * is set.
 */
package com.allavan.common.asyn;

import com.allavan.data.datacontext.DataContextManager;
import com.allavan.data.datacontext.IMUODataContext;
import com.allavan.system.method.IPortableInput;

/**
 * 带用户上下文的异步方法调用模板：调用输入带上给定的（未给定时为调用线程当前的）
 * {@link IMUODataContext}的副本，执行调用时设为执行线程的上下文。
 */
public class MuoAsynMethodTemplate extends AsynMethodTemplate {

    /** 调用输入中用户上下文的属性名 */
    public static final String MUO_DATA_CONTEXT = "muo_data_context";

    /**
     * May be null, in which case every call falls back to the calling thread's context.
     */
    private final IMUODataContext muoContext;

    public MuoAsynMethodTemplate(IAsynInvoker invoker) {
        this(null, invoker);
    }

    public MuoAsynMethodTemplate(IMUODataContext muoContext, IAsynInvoker invoker) {
        super(invoker);
        this.muoContext = muoContext;
    }

    @Override
    protected IPortableInput createInput(String targetName, String methodName, Object[] args) {
        IPortableInput input = super.createInput(targetName, methodName, args);
        // With no fixed context, two calls from different threads can carry different contexts.
        IMUODataContext muo = muoContext != null ? muoContext : DataContextManager.current().getMUODataContext();
        if (muo != null) {
            // Stores what clone() returns rather than the context instance itself.
            input.setProperty(MUO_DATA_CONTEXT, muo.clone());
        }
        return input;
    }
}
