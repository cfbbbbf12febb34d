/*
 * Keeps a stat bean in CacheUtil for each open result set, keyed by data source name and result
 * set ID. onCreate adds the bean with its statement ID, plus the creation stack trace if
 * configured. onClose removes and clears it, so cached beans mark result sets not yet closed.
 */
package com.peldelia.common.connection.impl.synchronization;

import com.allavan.common.connection.mbean.ConnectionConfigHandler;
import com.allavan.common.connection.mbean.ResultSetStatBean;
import com.allavan.infra.connection.IResultSetSynchronization;
import com.peldelia.common.connection.impl.CacheUtil;
import com.peldelia.common.connection.impl.ThrowableHelper;
import com.peldelia.ext.infra.connection.ResultSetWrapper;

import java.sql.ResultSet;

/**
 * 调用 ResultSet.close()的时，同步ResultSetWrapper中的数据到ResultSetStatBean中。
 *
 */
public class UnClosedResultSetSynchronization implements IResultSetSynchronization{

	public void onClose(ResultSet resultSet) {
		ResultSetWrapper wrapper = (ResultSetWrapper) resultSet;
		ResultSetStatBean statResultSet = CacheUtil.removeResultSet(wrapper.getDataSourceName(), wrapper.getId());
		// Clears the removed bean.
		statResultSet.clear();
	}

	public void onCreate(ResultSet resultSet) {
		ResultSetWrapper wrapper = (ResultSetWrapper) resultSet;
		ResultSetStatBean statResultSet = new ResultSetStatBean();
		statResultSet.setId(wrapper.getId());
		statResultSet.setDataSourceName(wrapper.getDataSourceName());
		if (ConnectionConfigHandler.getConnectionConfigModel().isStackResultSet()) {
			StringBuffer sb = new StringBuffer();
			// The Throwable records the stack where the result set was created.
			ThrowableHelper.getSource(sb, new Throwable());
			statResultSet.setStackTrack(sb.toString());
		}
		// Stores the owning statement's ID, so an open result set can be traced back to its
		// statement.
		String statementId = wrapper.getStatementWrapper().getId();
		statResultSet.setStatementId(statementId);
		CacheUtil.addResultSet(statResultSet);
	}

	public void onException(ResultSet resultSet, Exception exception) {
	}

}
