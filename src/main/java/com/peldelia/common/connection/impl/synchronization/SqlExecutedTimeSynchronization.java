/*
 * Records, for each data source and SQL text, the slowest execution seen so far and the request it
 * came from. beforeSqlExecute puts a bean with the start time in a thread-local. afterSqlExecute
 * reads that bean on the same thread and computes the elapsed time, and the exception callback
 * delegates to it. The bean is cached if it is the first for that SQL or slower than the cached
 * one.
 */
package com.peldelia.common.connection.impl.synchronization;

import com.allavan.common.connection.mbean.SqlExecutedTimeStatBean;
import com.allavan.data.datacontext.ContextStack;
import com.allavan.data.datacontext.DataContextManager;
import com.allavan.infra.connection.IStatementSynchronization;
import com.peldelia.common.connection.impl.CacheUtil;
import com.peldelia.ext.infra.connection.StatementWrapper;

import java.sql.Statement;

/**
 * 记录每条SQL执行的最大使用时间
 * 
 */
public class SqlExecutedTimeSynchronization implements IStatementSynchronization {
    /**
     * Per thread, so statements running on different threads keep separate start times. It holds
     * one bean at a time.
     */
    private ThreadLocal<SqlExecutedTimeStatBean> currentSqlExecutedTimeStatBean = new ThreadLocal<SqlExecutedTimeStatBean>();

    
    public void afterSqlExecute(Statement statement, String sql) {
        SqlExecutedTimeStatBean currentStatBean = currentSqlExecutedTimeStatBean.get();
        // Needs a bean stored by beforeSqlExecute on this thread. Elapsed time is wall-clock: a
        // start of 1000 and a now of 1250 give 250 ms.
        long executionMillis = System.currentTimeMillis() - currentStatBean.getStartMillis();
        currentStatBean.setExecutionMillis(executionMillis);
        // The class lock makes the compare-and-replace one step, so two threads finishing the same
        // SQL cannot drop the larger time.
        synchronized (SqlExecutedTimeSynchronization.class) {
            SqlExecutedTimeStatBean cachedStatBean = CacheUtil.getExecution(currentStatBean.getDataSourceName(), sql);
            if (cachedStatBean == null) {
                CacheUtil.addExecution(currentStatBean);
            } else {
                // A tie keeps the cached bean: 250 ms against a cached 250 ms does not replace it.
                if (executionMillis > cachedStatBean.getExecutionMillis()) {
                    CacheUtil.addExecution(currentStatBean);
                }
            }
        }
        // Removed so the bean does not stay on the thread after this call.
        currentSqlExecutedTimeStatBean.remove();
    }

    
    public void afterSqlExecuteWithException(Statement statement, String sql, Exception exception) {
        // Failed executions are timed and cached the same way as successful ones.
        afterSqlExecute(statement, sql);
    }

    
    public void beforeSqlExecute(Statement statement, String sql) {
        SqlExecutedTimeStatBean statBean = new SqlExecutedTimeStatBean();
        // Outside a request there is no context stack, and the request ID stays unset.
        ContextStack stack = DataContextManager.current().getContextStack();
        if (stack != null) {
            statBean.setRequestID(stack.getUniqueID());
        }
        statBean.setSql(sql);
        StatementWrapper wrapper = (StatementWrapper) statement;
        String dataSourceName = wrapper.getDataSourceName();
        statBean.setDataSourceName(dataSourceName);
        statBean.setStartMillis(System.currentTimeMillis());
        currentSqlExecutedTimeStatBean.set(statBean);
    }

    
    public void onClose(Statement statement) {
    }

    
    public void onCreate(Statement statement) {
    }

    
    public void onException(Statement statement, Exception exception) {
    }

}
