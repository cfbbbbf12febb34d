/*
 * Counts how often each SQL text is about to run on each data source, keeping one stat bean per
 * data source and SQL in CacheUtil. Only beforeSqlExecute does any work, so an execution counts
 * even if it later fails.
 */
package com.peldelia.common.connection.impl.synchronization;

import com.allavan.common.connection.mbean.SqlExecutedFrequencyStatBean;
import com.allavan.infra.connection.IStatementSynchronization;
import com.peldelia.common.connection.impl.CacheUtil;
import com.peldelia.ext.infra.connection.StatementWrapper;

import java.sql.Statement;

/**
 * 记录SQL的执行频率
 * 
 */
public class SqlExecutedFrequencySychronization implements IStatementSynchronization {
    /**
     * One static lock shared by all instances, so across threads the read, increment and store
     * below act as one step.
     */
    private static final Object LOCK = new Object();

    
    public void afterSqlExecute(Statement statement, String sql) {
    }

    
    public void afterSqlExecuteWithException(Statement statement, String sql, Exception exception) {
    }

    
    public void beforeSqlExecute(Statement statement, String sql) {
        StatementWrapper wrapper = (StatementWrapper) statement;
        String dataSourceName = wrapper.getDataSourceName();
        synchronized (LOCK) {
            SqlExecutedFrequencyStatBean statBean = CacheUtil.getFrequency(dataSourceName, sql);
            // The first time a SQL is seen, a fresh bean is made; the lock covers this lookup, so
            // two first calls cannot each start at zero.
            if (statBean == null) {
                statBean = new SqlExecutedFrequencyStatBean();
                statBean.setSql(sql);
                statBean.setDataSourceName(dataSourceName);
            }
            // Example: a cached bean at count 4 is stored back with count 5.
            int count = statBean.getCount() + 1;
            statBean.setCount(count);
            // Stored even when the bean came from the cache, which is also how a newly made bean
            // first enters the cache.
            CacheUtil.addFrequency(statBean);
        }
    }

    
    public void onClose(Statement statement) {
    }

    
    public void onCreate(Statement statement) {
    }

    
    public void onException(Statement statement, Exception exception) {
    }

}
