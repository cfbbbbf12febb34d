/*
 * When SQL statistics are enabled, wraps each execution in a statistic message. beforeSqlExecute
 * pushes a message naming the data source and SQL, adding the request ID, client IP and user ID
 * when they are available. Both after callbacks pop it.
 */
package com.peldelia.common.connection.impl.synchronization;

import com.allavan.common.statistic.StatisticManager;
import com.allavan.common.statistic.StatisticTypeManager;
import com.allavan.data.datacontext.ContextStack;
import com.allavan.data.datacontext.DataContextManager;
import com.allavan.data.datacontext.IMUODataContext;
import com.allavan.data.datacontext.IUserObject;
import com.allavan.infra.connection.IStatementSynchronization;
import com.peldelia.ext.common.statistic.SQLStatisticMessage;
import com.peldelia.ext.infra.connection.StatementWrapper;

import java.sql.Statement;

/**
 * 设置统计信息的消息。
 */

public class SqlMessageSychronization implements IStatementSynchronization {

	public void afterSqlExecute(Statement statement, String sql) {
		// Pops the message pushed in beforeSqlExecute. Both calls test the same switch, so they
		// stay paired only while the switch keeps one value across an execution.
		if (StatisticTypeManager.getInstance().isEnabledSQL()) {
			StatisticManager.pop();
		}
	}

	public void afterSqlExecuteWithException(Statement statement, String sql, Exception exception) {
		if (StatisticTypeManager.getInstance().isEnabledSQL()) {
			StatisticManager.pop();
		}
	}

	public void beforeSqlExecute(Statement statement, String sql) {
		if (StatisticTypeManager.getInstance().isEnabledSQL()) {
			StatementWrapper wrapper = (StatementWrapper) statement;
			String dataSourceName = wrapper.getDataSourceName();
			// The message text is name:sql, for example ds1:select 1.
			SQLStatisticMessage message = new SQLStatisticMessage(dataSourceName + ":" + sql);

			// Without a context stack the request ID stays unset.
			ContextStack stack = DataContextManager.current().getContextStack();
			if (stack != null) {
				message.setRequestID(stack.getUniqueID());
			}
			// User fields are filled only when both the MUO context and its user object exist.
			// Otherwise they stay unset.
			IMUODataContext muo = DataContextManager.current().getMUODataContext();
			if (muo != null) {
				IUserObject userobject = muo.getUserObject();
				if (userobject != null) {
					message.setRequestIP(userobject.getUserRemoteIP());
					message.setUserId(userobject.getUserId());
				}
			}

			StatisticManager.push(message);
		}
	}

	public void onClose(Statement statement) {
	}

	public void onCreate(Statement statement) {
	}

	public void onException(Statement statement, Exception exception) {
	}

}
