/*
 * Callback contract for JDBC statements: lifecycle notifications, plus hooks around each SQL
 * execution, with a separate after-hook for when the execution throws.
 */
package com.allavan.infra.connection;

import java.sql.Statement;

/**
 * Statement的同步接口：创建、关闭、出错，以及每次执行SQL的前后得到通知。
 */
public interface IStatementSynchronization {

    void onCreate(Statement statement);

    void onClose(Statement statement);

    void onException(Statement statement, Exception exception);

    void beforeSqlExecute(Statement statement, String sql);

    void afterSqlExecute(Statement statement, String sql);

    void afterSqlExecuteWithException(Statement statement, String sql, Exception exception);
}
