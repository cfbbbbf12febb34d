/*
 * Callback contract notified when a JDBC result set is created, closed, or fails with an
 * exception.
 */
package com.allavan.infra.connection;

import java.sql.ResultSet;

/**
 * ResultSet的同步接口：创建、关闭和出错时得到通知。
 */
public interface IResultSetSynchronization {

    void onCreate(ResultSet resultSet);

    void onClose(ResultSet resultSet);

    void onException(ResultSet resultSet, Exception exception);
}
