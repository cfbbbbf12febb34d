/*
 * Writes connection creation, failure and close events to the current SQL engine logger. Each
 * event carries an event key and a bracketed description of the connection. Each callback casts
 * the connection to ConnectionWrapper, so a connection of any other type fails with
 * ClassCastException. Nothing is logged unless the wrapper has engine logging on and the logger
 * reports the engine enabled.
 */
package com.peldelia.common.connection.impl.synchronization;

import com.allavan.infra.connection.IConnectionSynchronization;
import com.peldelia.ext.common.logging.EngineLogger;
import com.peldelia.ext.common.logging.LoggerFactory;
import com.peldelia.ext.infra.connection.ConnectionWrapper;

import java.sql.Connection;

/**
 * 此类简单的使用引擎日志记录连接接口创建 链接请求 链接释放 链接异常 3种日志
 */
public class EngineLoggerConnectionSynchronization implements IConnectionSynchronization {

	private static String getMessage(ConnectionWrapper wrapper) {
		StringBuilder buf = new StringBuilder();
		buf.append("[@dbType][").append(wrapper.getDatabaseProductName()).append(']');
		buf.append("[@dbVersion][").append(wrapper.getConnectionInfo().getProductVersion()).append(']');
		buf.append("[@dsName][").append(wrapper.getDataSourceName()).append(']');
		buf.append("[@dbUrl][").append(wrapper.getURL()).append(']');
		buf.append("[@dbUserName][").append(wrapper.getConnectionInfo().getDbUserName()).append(']');
		buf.append("[@dbDriverName][").append(wrapper.getConnectionInfo().getDriverName()).append(']');
		return buf.toString();
	}

	public void onCreate(Connection conn) {
		if (!((ConnectionWrapper) conn).isEnableEngineLogger()) {// 如果未开启引擎sql跟踪功能
			return;
		}

		// The logger is looked up for each event, so the event goes to whichever logger is current
		// at that moment.
		EngineLogger engineLog = LoggerFactory.getSqlCurrentEngineLogger();
		if (engineLog.isEngineEnabled()) {
			engineLog.log("connection_create", getMessage((ConnectionWrapper) conn));
		}
	}

	public void onException(Connection conn, Exception exception) {
		if (!((ConnectionWrapper) conn).isEnableEngineLogger()) {// 如果未开启引擎sql跟踪功能
			return;
		}

		EngineLogger engineLog = LoggerFactory.getSqlCurrentEngineLogger();
		if (engineLog.isEngineEnabled()) {
			// The exception goes to the logger together with the description.
			engineLog.log("connection_exception", getMessage((ConnectionWrapper) conn), exception);
		}
	}

	public void onClose(Connection conn) {
		if (!((ConnectionWrapper) conn).isEnableEngineLogger()) {// 如果未开启引擎sql跟踪功能
			return;
		}

		EngineLogger engineLog = LoggerFactory.getSqlCurrentEngineLogger();
		if (engineLog.isEngineEnabled()) {
			engineLog.log("connection_close", getMessage((ConnectionWrapper) conn));
		}
	}
}
