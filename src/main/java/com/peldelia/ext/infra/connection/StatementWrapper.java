/*
 * Adds to Statement the wrapper's id, its data source name and the ConnectionWrapper proxy that
 * created it; the proxy also implements the statement's own JDBC subtype.
 */
package com.peldelia.ext.infra.connection;

import java.sql.Statement;

/**
 * ConnectionWrapper创建的Statement（PreparedStatement、CallableStatement也是）：每次执行SQL前后通知
 * Statement同步接口；它得到的ResultSet都是ResultSetWrapper。
 */
public interface StatementWrapper extends Statement {

    String getId();

    String getDataSourceName();

    ConnectionWrapper getConnectionWrapper();
}
