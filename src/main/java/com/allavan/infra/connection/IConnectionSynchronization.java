/*
 * Callback contract notified when a JDBC connection is created, closed, or fails with an
 * exception.
 */
package com.allavan.infra.connection;

import java.sql.Connection;

/**
 * 数据库连接的同步接口：连接创建、关闭和出错时得到通知。
 */
public interface IConnectionSynchronization {

    void onCreate(Connection conn);

    void onClose(Connection conn);

    void onException(Connection conn, Exception exception);
}
