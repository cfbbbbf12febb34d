/*
 * Keeps a stat bean in CacheUtil for each open statement, keyed by data source name and statement
 * ID. onCreate adds the bean with the owning connection's ID, plus the creation stack trace if
 * configured. onClose removes and clears it. The execute callbacks do nothing, so only a
 * statement's lifetime is tracked, not its SQL.
 */
package com.peldelia.common.connection.impl.synchronization;

import com.allavan.common.connection.mbean.ConnectionConfigHandler;
import com.allavan.common.connection.mbean.StatementStatBean;
import com.allavan.infra.connection.IStatementSynchronization;
import com.peldelia.common.connection.impl.CacheUtil;
import com.peldelia.common.connection.impl.ThrowableHelper;
import com.peldelia.ext.infra.connection.StatementWrapper;

import java.sql.Statement;

/**
 * 调用 Statement.close()的时，同步StatementWrapper中的数据到StatementStatBean中。
 * 
 */
public class UnClosedStatementSynchronization implements IStatementSynchronization {

	public void afterSqlExecute(Statement statement, String sql) {
	}

	public void afterSqlExecuteWithException(Statement statement, String sql, Exception exception) {
	}

	public void beforeSqlExecute(Statement statement, String sql) {
	}

	public void onClose(Statement statement) {
		StatementWrapper wrapper = (StatementWrapper) statement;
		StatementStatBean statStatement = CacheUtil.removeStatement(wrapper.getDataSourceName(), wrapper.getId());
		// Clears the removed bean.
		statStatement.clear();
	}

	public void onCreate(Statement statement) {
		StatementWrapper wrapper = (StatementWrapper) statement;
		StatementStatBean statStatement = new StatementStatBean();
		statStatement.setId(wrapper.getId());
		statStatement.setDataSourceName(wrapper.getDataSourceName());
		if (ConnectionConfigHandler.getConnectionConfigModel().isStackStatement()) {
			StringBuffer sb = new StringBuffer();
			ThrowableHelper.getSource(sb, new Throwable());
			// The Throwable records the stack where the statement was created.
			statStatement.setStackTrack(sb.toString());
		}
		// The connection ID ties the bean to the connection that made the statement, so open
		// statements can be grouped by connection.
		String connId = wrapper.getConnectionWrapper().getId();
		statStatement.setConnectionId(connId);
		CacheUtil.addStatement(statStatement);
	}

	public void onException(Statement statement, Exception exception) {
	}

}
