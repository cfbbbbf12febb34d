/*
 * Composite that fans JDBC connection, statement and result-set lifecycle events out to registered
 * listeners of each kind. Listeners are added into three lists, one per kind. Every event method
 * passes a lambda to fire, which calls the matching listeners in insertion order. A
 * RuntimeException from one listener is logged as a warning, the remaining listeners still run,
 * and the exception does not reach the JDBC call that raised the event.
 */
package com.peldelia.common.connection.impl.synchronization;

import com.allavan.infra.connection.IConnectionSynchronization;
import com.allavan.infra.connection.IResultSetSynchronization;
import com.allavan.infra.connection.IStatementSynchronization;
import com.allavan.runtime.core.TraceLoggerFactory;
import com.allavan.system.logging.Logger;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/**
 * 同步管理器：按加入的顺序通知各同步接口；某个同步接口出错时只记录日志，不影响JDBC调用。
 */
public class DefaultSynchronizationManager
        implements IConnectionSynchronization, IStatementSynchronization, IResultSetSynchronization {

    private static final Logger logger = TraceLoggerFactory.getLogger(DefaultSynchronizationManager.class);

    /**
     * Plain ArrayList without locking; a listener added twice is notified twice.
     */
    private final List<IConnectionSynchronization> connectionSynchronizations = new ArrayList<IConnectionSynchronization>();

    private final List<IStatementSynchronization> statementSynchronizations = new ArrayList<IStatementSynchronization>();

    private final List<IResultSetSynchronization> resultSetSynchronizations = new ArrayList<IResultSetSynchronization>();

    public void addConnectionSynchronization(IConnectionSynchronization synchronization) {
        connectionSynchronizations.add(synchronization);
    }

    public void addStatementSynchronization(IStatementSynchronization synchronization) {
        statementSynchronizations.add(synchronization);
    }

    public void addResultSetSynchronization(IResultSetSynchronization synchronization) {
        resultSetSynchronizations.add(synchronization);
    }

    /**
     * Generic over the listener kind, so one loop serves all twelve event methods.
     */
    private static <T> void fire(List<T> synchronizations, Consumer<T> callback) {
        for (T synchronization : synchronizations) {
            try {
                callback.accept(synchronization);
            } catch (RuntimeException e) {
                // The array overload is used so that e is logged as the throwable while {0} is
                // filled with the listener's toString.
                logger.warn("synchronization {0} failed", new Object[] { synchronization }, e);
            }
        }
    }

    public void onCreate(Connection conn) {
        fire(connectionSynchronizations, s -> s.onCreate(conn));
    }

    public void onClose(Connection conn) {
        fire(connectionSynchronizations, s -> s.onClose(conn));
    }

    public void onException(Connection conn, Exception exception) {
        fire(connectionSynchronizations, s -> s.onException(conn, exception));
    }

    public void onCreate(Statement statement) {
        fire(statementSynchronizations, s -> s.onCreate(statement));
    }

    public void onClose(Statement statement) {
        fire(statementSynchronizations, s -> s.onClose(statement));
    }

    public void onException(Statement statement, Exception exception) {
        fire(statementSynchronizations, s -> s.onException(statement, exception));
    }

    /**
     * The before and after SQL hooks go only to statement listeners, with the SQL text passed
     * through unchanged.
     */
    public void beforeSqlExecute(Statement statement, String sql) {
        fire(statementSynchronizations, s -> s.beforeSqlExecute(statement, sql));
    }

    public void afterSqlExecute(Statement statement, String sql) {
        fire(statementSynchronizations, s -> s.afterSqlExecute(statement, sql));
    }

    public void afterSqlExecuteWithException(Statement statement, String sql, Exception exception) {
        fire(statementSynchronizations, s -> s.afterSqlExecuteWithException(statement, sql, exception));
    }

    public void onCreate(ResultSet resultSet) {
        fire(resultSetSynchronizations, s -> s.onCreate(resultSet));
    }

    public void onClose(ResultSet resultSet) {
        fire(resultSetSynchronizations, s -> s.onClose(resultSet));
    }

    public void onException(ResultSet resultSet, Exception exception) {
        fire(resultSetSynchronizations, s -> s.onException(resultSet, exception));
    }
}
