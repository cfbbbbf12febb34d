/*
 * Declares the standard JMX MBean view of StatisticManager, named after the class plus "MBean":
 * reads of open connection, statement and result set statistics per source or across all sources,
 * top-N SQL frequency and timing lists, and cache clears pairing an id-array form with an
 * all-sources form.
 */
package com.allavan.common.connection.mbean;

import java.util.List;

public interface StatisticManagerMBean {
	ConnectionStatBean[] getUnClosedConnectionStatBean();

	ConnectionStatBean[] getUnClosedConnectionStatBean(String dataSourceName);

	int getCurrentConnCount(String dataSourceName);

	int getMaxConnCount(String dataSourceName);

	StatementStatBean[] getUnClosedStatementStatBean();

	StatementStatBean[] getUnClosedStatementStatBean(String dataSourceName);

	ResultSetStatBean[] getUnClosedResultSetStatBean();

	ResultSetStatBean[] getUnClosedResultSet(String dataSourceName);

	List<SqlExecutedFrequencyStatBean> getFrequencyTop(String dsName, int num);

	List<SqlExecutedTimeStatBean> getExectutionTop(String dataSourceName, int num);

	void clearSqlExectution();

	void clearSqlFrequency();


	void clearConnectionCache(String[] cacheIds, String dsName);

	void clearConnectionCache();

	void clearStatementCache(String[] cacheIds, String dsName);

	void clearStatementCache();

	void clearResultSetCache(String[] cacheIds, String dsName);

	void clearResultSetCache();

}
