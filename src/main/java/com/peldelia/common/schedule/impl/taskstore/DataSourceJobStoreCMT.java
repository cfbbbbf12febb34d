/*
 * Quartz JDBC job store that takes its connections from the application's named data sources.
 * initialize defaults the non-managed data source to the managed one and registers connection
 * providers for both names. It then creates the Quartz tables and, when no delegate is configured,
 * picks one from the database product, all before the base store's own initialization.
 */
package com.peldelia.common.schedule.impl.taskstore;

import com.peldelia.common.schedule.impl.QuartzTableHelper;

import java.sql.Connection;
import java.sql.SQLException;

import org.quartz.SchedulerConfigException;
import org.quartz.impl.jdbcjobstore.DB2v7Delegate;
import org.quartz.impl.jdbcjobstore.HSQLDBDelegate;
import org.quartz.impl.jdbcjobstore.JobStoreCMT;
import org.quartz.impl.jdbcjobstore.MSSQLDelegate;
import org.quartz.impl.jdbcjobstore.PostgreSQLDelegate;
import org.quartz.spi.ClassLoadHelper;
import org.quartz.spi.SchedulerSignaler;
import org.quartz.utils.ConnectionProvider;
import org.quartz.utils.DBConnectionManager;

/**
 * 从应用的命名数据源（QuartzTableHelper.checkDatasource）取得连接的JobStoreCMT。
 * <p>
 * 受管连接（调度器API的操作）在JTA事务中随事务提交；不是JTA事务中的连接，Quartz用完时恢复其自动提交，随之提交。
 * 非受管连接（调度线程）由Quartz提交。
 * 非受管数据源未配置时与数据源同名；未配置驱动代理时按数据库选择；Quartz的表不存在时建立。
 */
public class DataSourceJobStoreCMT extends JobStoreCMT {

    @Override
    public void initialize(ClassLoadHelper loadHelper, SchedulerSignaler signaler) throws SchedulerConfigException {
        if (getNonManagedTXDataSource() == null) {
            setNonManagedTXDataSource(getDataSource());
        }
        // Registered before super.initialize so Quartz can resolve both names to connections once
        // it needs them.
        provide(getDataSource());
        provide(getNonManagedTXDataSource());
        try {
            QuartzTableHelper.createQuartzTable(getDataSource(), getTablePrefix());
            // A configured delegate class is kept; a chosen one is set before super.initialize so
            // the base store starts with it.
            if (delegateClassName == null) {
                setDriverDelegateClass(selectDelegateClass());
            }
        } catch (Throwable t) {
            // Any failure, errors included, surfaces as a configuration exception that names the
            // data source.
            throw new SchedulerConfigException("Job store on data source[" + getDataSource() + "] cannot initialize", t);
        }
        super.initialize(loadHelper, signaler);
    }

    /**
     * 在Quartz中登记数据源名称：连接取自应用的同名数据源，连接池由数据源配置管理，Quartz停止时不关闭。
     */
    private static void provide(final String dataSourceName) {
        DBConnectionManager.getInstance().addConnectionProvider(dataSourceName, new ConnectionProvider() {
            public Connection getConnection() throws SQLException {
                return QuartzTableHelper.checkDatasource(dataSourceName);
            }

            // Empty, so stopping Quartz leaves the application's data source and its pool open.
            public void shutdown() {
            }
        });
    }

    /**
     * 按数据库产品名称（DB2另按主版本）选择驱动代理，其他数据库用CommonDelegate。
     */
    private String selectDelegateClass() throws SQLException {
        Connection conn = QuartzTableHelper.checkDatasource(getDataSource());
        try {
            String product = QuartzTableHelper.getProductName(conn).toLowerCase();
            // Checks run in order and the first match wins: 'Microsoft SQL Server' lowercases to a
            // name containing 'microsoft' and gets MSSQLDelegate. DB2 with major version 9 gets
            // DB2v8DelegateWithUR, and version 7 gets DB2v7Delegate.
            if (product.indexOf("db2") != -1) {
                return QuartzTableHelper.getMajorVersion(conn) >= 8 ? DB2v8DelegateWithUR.class.getName()
                        : DB2v7Delegate.class.getName();
            } else if (product.indexOf("microsoft") != -1) {
                return MSSQLDelegate.class.getName();
            } else if (product.indexOf("sybase") != -1 || product.indexOf("adaptive server") != -1) {
                return SybaseDelegate.class.getName();
            } else if (product.startsWith("dm")) {
                return DMDelegate.class.getName();
            } else if (product.indexOf("postgres") != -1) {
                return PostgreSQLDelegate.class.getName();
            } else if (product.indexOf("hsql") != -1) {
                return HSQLDBDelegate.class.getName();
            }
            return CommonDelegate.class.getName();
        } finally {
            // The connection only serves to read metadata and is closed whichever branch returns.
            conn.close();
        }
    }
}
