/*
 * Declares what a wrapped JDBC connection offers beyond Connection: an id, the data source name,
 * the engine-logger flag taken when the connection was wrapped, and database details, all answered
 * by the proxy handler and not by the driver.
 */
package com.peldelia.ext.infra.connection;

import java.sql.Connection;

/**
 * 带数据源名的数据库连接：调用转给被包装的连接，并通知连接同步接口；它创建的Statement都是StatementWrapper。
 * 由WrapperInvocationHandler.wrap生成。
 */
public interface ConnectionWrapper extends Connection {

    String getId();

    String getDataSourceName();

    /**
     * 创建连接时引擎SQL跟踪是否开启
     */
    boolean isEnableEngineLogger();

    String getDatabaseProductName();

    String getURL();

    int getDatabaseMajorVersion();

    ConnectionInfo getConnectionInfo();

    /**
     * 连接的数据库信息，第一次使用时从DatabaseMetaData读取。
     */
    class ConnectionInfo {
        /**
         * Fields are package-private so WrapperInvocationHandler fills them directly; product
         * name, URL and major version are read through the wrapper's own getters, which is why
         * only three getters exist here.
         */
        String productName;
        String productVersion;
        int majorVersion;
        String url;
        String dbUserName;
        String driverName;

        public String getProductVersion() {
            return productVersion;
        }

        public String getDbUserName() {
            return dbUserName;
        }

        public String getDriverName() {
            return driverName;
        }
    }
}
