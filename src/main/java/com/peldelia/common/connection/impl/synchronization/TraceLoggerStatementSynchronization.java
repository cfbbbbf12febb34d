/*
 * Writes begin and end lines for each SQL at debug level, and an error line with the exception
 * when execution fails. All lines go through the trace logger for this class. The create, close
 * and exception callbacks do nothing.
 */
package com.peldelia.common.connection.impl.synchronization;

import com.allavan.infra.connection.IStatementSynchronization;
import com.allavan.runtime.core.TraceLoggerFactory;
import com.allavan.system.logging.Logger;
import com.allavan.system.utility.StringUtil;

import java.sql.Statement;

/**
 * 使用跟踪日志记录SQL执行情况
 * 
 */
public class TraceLoggerStatementSynchronization implements IStatementSynchronization {
    private static Logger log = TraceLoggerFactory.getLogger(TraceLoggerStatementSynchronization.class);

    
    public void beforeSqlExecute(Statement statement, String sql) {
        // Checking the level first keeps the message from being built when debug is off.
        if (log.isDebugEnabled()) {
            log.debug(StringUtil.concat(new Object[] {"Sql[", sql, "] execute begin."}));
        }
    }

    
    public void afterSqlExecute(Statement statement, String sql) {
        if (log.isDebugEnabled()) {
            log.debug(StringUtil.concat(new Object[] {"Sql[", sql, "] execute end."}));
        }
    }

    
    public void afterSqlExecuteWithException(Statement statement, String sql, Exception exception) {
        // Uses error level, so failures can appear even while begin and end lines are suppressed.
        if (log.isErrorEnabled()) {
            log.error(StringUtil.concat(new Object[] {"Sql[", sql, "] execute error."}), exception);
        }
    }

    
    public void onCreate(Statement statement) {
    }

    
    public void onClose(Statement statement) {
    }

    
    public void onException(Statement statement, Exception exception) {
    }

}
