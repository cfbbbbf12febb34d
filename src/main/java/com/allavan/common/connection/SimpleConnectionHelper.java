/*
 * Gets a connection from a data source and wraps it so that it carries the data source name.
 */
package com.allavan.common.connection;

import com.allavan.system.exception.EOSRuntimeException;
import com.peldelia.ext.common.connection.ExceptionConstant;
import com.peldelia.ext.infra.connection.WrapperInvocationHandler;

import java.sql.Connection;
import java.sql.SQLException;

import javax.sql.DataSource;

/**
 * 从数据源取得连接，包装为带数据源名的ConnectionWrapper.
 */
public class SimpleConnectionHelper {

    /**
     * @param dsName 数据源名，包装的连接以此为名
     * @param ds 数据源，为null时抛出错误码为13102000的异常
     * @return 包装的连接，已通知连接创建
     */
    protected static Connection doInGetConnection(String dsName, DataSource ds) {
        // A null data source fails at once, before any connection is attempted, with the
        // unknown-data-source error code and dsName as the message argument.
        if (ds == null) {
            throw new EOSRuntimeException(ExceptionConstant.UnknowDataSource_13102000, "no data source {0}", new Object[] { dsName });
        }
        try {
            return WrapperInvocationHandler.wrap(ds.getConnection(), dsName);
        } catch (SQLException e) {
            // A SQLException from getConnection is rethrown wrapped in the unchecked
            // EOSRuntimeException.
            throw new EOSRuntimeException(e);
        }
    }
}
