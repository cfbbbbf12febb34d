/*
 * Adds to ResultSet the wrapper's id, its data source name and the StatementWrapper proxy that
 * produced it.
 */
package com.peldelia.ext.infra.connection;

import java.sql.ResultSet;

/**
 * StatementWrapper得到的ResultSet，创建、关闭和出错时通知ResultSet同步接口。
 */
public interface ResultSetWrapper extends ResultSet {

    String getId();

    String getDataSourceName();

    StatementWrapper getStatementWrapper();
}
