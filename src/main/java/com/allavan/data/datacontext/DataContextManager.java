/*
 * Gives each thread its own manager holding a context stack, contribution metadata, session data
 * and user object context. current creates the manager on first use in a thread. reset drops it so
 * the next current call starts fresh.
 */
package com.allavan.data.datacontext;

import com.allavan.runtime.resource.ContributionMetaData;

/**
 * 当前线程的数据上下文。
 */
public class DataContextManager {

    /**
     * initialValue runs on the first current() in a thread and again after reset.
     */
    private static final ThreadLocal<DataContextManager> current = new ThreadLocal<DataContextManager>() {
        @Override
        protected DataContextManager initialValue() {
            return new DataContextManager();
        }
    };

    /**
     * Starts as an empty stack; the other fields stay null until their setters are called.
     */
    private ContextStack contextStack = new ContextStack();

    private ContributionMetaData contributionMetaData;

    private ISessionMap sessionCtx;

    private IMUODataContext muoDataContext;

    public static DataContextManager current() {
        return current.get();
    }

    public ContextStack getContextStack() {
        return contextStack;
    }

    public ContributionMetaData getContributionMetaData() {
        return contributionMetaData;
    }

    public void setContributionMetaData(ContributionMetaData contributionMetaData) {
        this.contributionMetaData = contributionMetaData;
    }

    public ISessionMap getSessionCtx() {
        return sessionCtx;
    }

    public void setSessionCtx(ISessionMap sessionCtx) {
        this.sessionCtx = sessionCtx;
    }

    public IMUODataContext getMUODataContext() {
        return muoDataContext;
    }

    public void setMUODataContext(IMUODataContext muoDataContext) {
        this.muoDataContext = muoDataContext;
    }

    /**
     * 清除当前线程的上下文，下一次请求得到新的上下文栈。
     */
    public void reset() {
        // Only the thread-local entry is removed, so this instance keeps its fields. The next
        // current() in this thread builds a new manager whose stack has a new unique id.
        current.remove();
    }
}
