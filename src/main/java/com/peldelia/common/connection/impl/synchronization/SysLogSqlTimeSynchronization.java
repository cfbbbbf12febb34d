/*
 * Logs a SQL text and its elapsed milliseconds to the SQL system logger when execution takes at
 * least the configured timeout. beforeSqlExecute puts the start time in a thread-local, and
 * afterSqlExecute reads and removes it. The exception path reuses afterSqlExecute.
 */
package com.peldelia.common.connection.impl.synchronization;

import com.allavan.common.connection.mbean.ConnectionConfigHandler;
import com.allavan.infra.connection.IStatementSynchronization;
import com.peldelia.ext.common.logging.LoggerFactory;

import java.sql.Statement;

/**
 * 记录SQL的执行时间，如果超时，则记录日志
 * 
 */
public class SysLogSqlTimeSynchronization implements IStatementSynchronization {
    private ThreadLocal<Long> currentSqlExecutedStartTime = new ThreadLocal<Long>();

    
    public void afterSqlExecute(Statement statement, String sql) {
        Long startTime = currentSqlExecutedStartTime.get();
        // With no start recorded on this thread, the start counts as zero, so elapsed equals the
        // current epoch milliseconds.
        if (startTime == null)
            startTime = Long.valueOf(0);
        long executionMillis = System.currentTimeMillis() - startTime;
        // The threshold is inclusive: with a limit of 500, a 500 ms run is logged and a 499 ms run
        // is not.
        if (executionMillis >= ConnectionConfigHandler.getConnectionConfigModel().getLogSqlWhenTimeout()) {
            LoggerFactory.getSQLSysLogger().perform(sql, String.valueOf(executionMillis));
        }
        currentSqlExecutedStartTime.remove();
    }

    
    public void afterSqlExecuteWithException(Statement statement, String sql, Exception exception) {
        afterSqlExecute(statement, sql);
    }

    
    public void beforeSqlExecute(Statement statement, String sql) {
        currentSqlExecutedStartTime.set(Long.valueOf(System.currentTimeMillis()));
    }

    
    public void onClose(Statement statement) {
    }

    
    public void onCreate(Statement statement) {
    }

    
    public void onException(Statement statement, Exception exception) {
    }

}
