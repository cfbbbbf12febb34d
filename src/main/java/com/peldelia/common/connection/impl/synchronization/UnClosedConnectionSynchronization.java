/*
 * Keeps a stat bean in CacheUtil for each open connection, keyed by data source name and
 * connection ID. onCreate adds the bean, with the creation stack trace if configured. onClose
 * removes and clears it, so beans left in the cache belong to connections not yet closed.
 */
package com.peldelia.common.connection.impl.synchronization;

import com.allavan.common.connection.mbean.ConnectionConfigHandler;
import com.allavan.common.connection.mbean.ConnectionStatBean;
import com.allavan.infra.connection.IConnectionSynchronization;
import com.peldelia.common.connection.impl.CacheUtil;
import com.peldelia.common.connection.impl.ThrowableHelper;
import com.peldelia.ext.infra.connection.ConnectionWrapper;

import java.sql.Connection;

/**
 * 调用Connection的close()方法时，同步ConnectionWrapper对象中的数据
 */
public class UnClosedConnectionSynchronization implements IConnectionSynchronization {

	public void onClose(Connection conn) {
	    
		ConnectionWrapper wrapper = (ConnectionWrapper) conn;
		ConnectionStatBean statConn = CacheUtil.removeConnection(wrapper.getDataSourceName(), wrapper.getId());

		// Clears the removed bean.
		statConn.clear();
	}

	public void onCreate(Connection conn) {
		ConnectionWrapper wrapper = (ConnectionWrapper) conn;
		ConnectionStatBean statConn = new ConnectionStatBean();
		statConn.setId(wrapper.getId());
		statConn.setDataSourceName(wrapper.getDataSourceName());
		if (ConnectionConfigHandler.getConnectionConfigModel().isStackConn()) {
			StringBuffer sb = new StringBuffer();
			// A new Throwable captures the current stack, so the trace shows the code that opened
			// the connection.
			ThrowableHelper.getSource(sb, new Throwable());
			statConn.setStackTrack(sb.toString());
		}
		CacheUtil.addConnection(statConn);
		if (ConnectionConfigHandler.getConnectionConfigModel().isLogActiveConnNum()) {
			// Runs after addConnection, so the cache already holds the new bean when the count is
			// computed.
			CacheUtil.calculateMaxConnectCount(statConn.getDataSourceName());
		}
	}

	public void onException(Connection conn, Exception exception) {
	}

}
