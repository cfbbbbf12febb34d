/*
 * Exposes, through its management interface, the open connection, statement and result set
 * statistics held in per-data-source caches reached via CacheUtil, top-N SQL frequency and timing
 * lists built from the shared "Sql" statistics, and operations that clear those caches. Each
 * no-argument variant loops over CacheUtil.getDSNames() and delegates to the matching
 * per-data-source method. Clearing cascades downward: clearing a connection handles the statements
 * it owns, and clearing a statement handles its result sets, so child entries are dealt with along
 * with their parent.
 */
package com.allavan.common.connection.mbean;

import com.allavan.common.cache.ICache;
import com.allavan.common.statistic.StatisticMessage;
import com.peldelia.common.connection.impl.CacheUtil;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

public class StatisticManager implements StatisticManagerMBean {

	/**
	 * Statistic category name passed to both getRunCount and getRunTime, so both top lists read
	 * the same statistics.
	 */
	private static final String STATISTIC_SQL_NAME = "Sql"; //$NON-NLS-1$

	/**
	 * Concatenates the per-data-source arrays in the order getDSNames returns the names; e.g.
	 * sources with 2 and 3 open connections give a 5-element array with the first source's beans
	 * at indexes 0 and 1. Each pass allocates a new array and copies into it, so the result grows
	 * by one source at a time.
	 */
	public ConnectionStatBean[] getUnClosedConnectionStatBean() {
		String[] dataSourceKeys = CacheUtil.getDSNames();
		ConnectionStatBean[] result = new ConnectionStatBean[0];
		ConnectionStatBean[] tmp = new ConnectionStatBean[0];
		for (String dataSourceKey : dataSourceKeys) {
			ConnectionStatBean[] partStatBean = getUnClosedConnectionStatBean(dataSourceKey);
			tmp = result;
			result = new ConnectionStatBean[tmp.length + partStatBean.length];
			System.arraycopy(tmp, 0, result, 0, tmp.length);
			System.arraycopy(partStatBean, 0, result, tmp.length, partStatBean.length);
		}
		return result;
	}

	/**
	 * Returns the values of the data source's connection cache cast to ConnectionStatBean, with
	 * the array sized from the key set; a null or empty cache gives an empty array rather than
	 * null.
	 */
	public ConnectionStatBean[] getUnClosedConnectionStatBean(String dataSourceName) {
		ICache connectionCache = CacheUtil.getConnectionCache(dataSourceName);
		if (connectionCache == null || connectionCache.isEmpty()) {
			return new ConnectionStatBean[0];
		}
		Set keys = connectionCache.keySet();
		ConnectionStatBean[] statBeans = new ConnectionStatBean[keys.size()];
		int i = 0;
		for (Object key : keys) {
			statBeans[i] = (ConnectionStatBean) connectionCache.get(key);
			i++;
		}
		return statBeans;
	}

	/**
	 * Counts only the entries currently in the connection cache, so the count drops as soon as a
	 * connection's entry is removed.
	 */
	public int getCurrentConnCount(String dataSourceName) {
		return this.getUnClosedConnectionStatBean(dataSourceName).length;
	}

	public int getMaxConnCount(String dataSourceName) {
		return CacheUtil.getMaxConnectCount(dataSourceName);
	}

	/**
	 * Uses the same concatenation as the connection variant, over each data source's statement
	 * cache.
	 */
	public StatementStatBean[] getUnClosedStatementStatBean() {
		String[] dataSourceKeys = CacheUtil.getDSNames();
		StatementStatBean[] result = new StatementStatBean[0];
		StatementStatBean[] tmp = new StatementStatBean[0];
		for (String dataSourceKey : dataSourceKeys) {
			StatementStatBean[] partStatBean = getUnClosedStatementStatBean(dataSourceKey);
			tmp = result;
			result = new StatementStatBean[tmp.length + partStatBean.length];
			System.arraycopy(tmp, 0, result, 0, tmp.length);
			System.arraycopy(partStatBean, 0, result, tmp.length, partStatBean.length);
		}
		return result;
	}

	/**
	 * Works like the connection lookup, but checks emptiness with size() here.
	 */
	public StatementStatBean[] getUnClosedStatementStatBean(String dataSourceName) {
		ICache stmtCache = CacheUtil.getStatementCache(dataSourceName);
		if (stmtCache == null || stmtCache.size() == 0) {
			return new StatementStatBean[0];
		}
		Set keys = stmtCache.keySet();
		StatementStatBean[] statBeans = new StatementStatBean[keys.size()];
		int i = 0;
		for (Object key : keys) {
			statBeans[i] = (StatementStatBean) stmtCache.get(key);
			i++;
		}
		return statBeans;
	}

	/**
	 * Combines the per-source results of getUnClosedResultSet in data-source order.
	 */
	public ResultSetStatBean[] getUnClosedResultSetStatBean() {
		String[] dataSourceKeys = CacheUtil.getDSNames();
		ResultSetStatBean[] result = new ResultSetStatBean[0];
		ResultSetStatBean[] tmp = new ResultSetStatBean[0];
		for (String dataSourceKey : dataSourceKeys) {
			ResultSetStatBean[] partStatBean = getUnClosedResultSet(dataSourceKey);
			tmp = result;
			result = new ResultSetStatBean[tmp.length + partStatBean.length];
			System.arraycopy(tmp, 0, result, 0, tmp.length);
			System.arraycopy(partStatBean, 0, result, tmp.length, partStatBean.length);
		}
		return result;
	}

	public ResultSetStatBean[] getUnClosedResultSet(String dataSourceName) {
		ICache resultSetCache = CacheUtil.getResultSetCache(dataSourceName);
		if (resultSetCache == null || resultSetCache.size() == 0) {
			return new ResultSetStatBean[0];
		}
		Set keys = resultSetCache.keySet();
		ResultSetStatBean[] statBeans = new ResultSetStatBean[keys.size()];
		int i = 0;
		for (Object key : keys) {
			statBeans[i] = (ResultSetStatBean) resultSetCache.get(key);
			i++;
		}
		return statBeans;
	}

	/**
	 * For every data source, clears the cache whose name is the data source name followed by
	 * EXECUTION_CACHE_NAME. clearSqlFrequency below does the same with FREQUENCY_CACHE_NAME.
	 */
	public void clearSqlExectution() {
		String[] dsNames = CacheUtil.getDSNames();
		for (String dsName : dsNames) {
			CacheUtil.clearCache(dsName + CacheConstants.EXECUTION_CACHE_NAME);
		}
	}

	public void clearSqlFrequency() {
		String[] dsNames = CacheUtil.getDSNames();
		for (String dsName : dsNames) {
			CacheUtil.clearCache(dsName + CacheConstants.FREQUENCY_CACHE_NAME);
		}
	}

	/**
	 * Takes the first limit run-count messages in the order getRunCount returns them, and splits
	 * each message name at its first colon into data source and SQL.
	 */
	public List<SqlExecutedFrequencyStatBean> getFrequencyTop(String dsName, int count) {
		List<StatisticMessage> messages = com.allavan.common.statistic.StatisticManager.getRunCount(STATISTIC_SQL_NAME);
		List<SqlExecutedFrequencyStatBean> result = new ArrayList<SqlExecutedFrequencyStatBean>();
		// limit is messages.size() when count exceeds it and count otherwise; e.g. 5 messages with
		// count 10 give 5, count 3 gives 3, and a count of 0 or less gives an empty list.
		int limit = count > 0 && count > messages.size() ? messages.size() : count;
		for (int i = 0; i < limit; i++) {
			SqlExecutedFrequencyStatBean bean = new SqlExecutedFrequencyStatBean();
			StatisticMessage message = messages.get(i);
			String msgName = message.getName();
			// "ds1:select a:b" yields data source "ds1" and SQL "select a:b"; a name with no colon
			// keeps the whole name as the SQL and leaves the data source null.
			int splitIdx = msgName.indexOf(":");
			bean.setDataSourceName(splitIdx > -1 ? msgName.substring(0, splitIdx) : null);
			bean.setSql(splitIdx > -1 ? msgName.substring(splitIdx + 1) : msgName);
			bean.setCount((int) message.getCount());
			result.add(bean);
		}
		return result;
	}

	/**
	 * Uses the same limit and name splitting as getFrequencyTop, but over run-time messages,
	 * copying each message's elapsed time, begin time and request id.
	 */
	public List<SqlExecutedTimeStatBean> getExectutionTop(String dataSourceName, int count) {
		List<StatisticMessage> messages = com.allavan.common.statistic.StatisticManager.getRunTime(STATISTIC_SQL_NAME);
		List<SqlExecutedTimeStatBean> result = new ArrayList<SqlExecutedTimeStatBean>();
		int limit = count > 0 && count > messages.size() ? messages.size() : count;
		for (int i = 0; i < limit; i++) {
			SqlExecutedTimeStatBean bean = new SqlExecutedTimeStatBean();
			StatisticMessage message = messages.get(i);
			String msgName = message.getName();
			int splitIdx = msgName.indexOf(":");
			bean.setDataSourceName(splitIdx > -1 ? msgName.substring(0, splitIdx) : null);
			bean.setSql(splitIdx > -1 ? msgName.substring(splitIdx + 1) : msgName);
			bean.setExecutionMillis(message.getElapsedTime());
			bean.setStartMillis(message.getBeginTime());
			bean.setRequestID(message.getRequestID());
			result.add(bean);
		}
		return result;
	}

	/**
	 * Orders frequency beans by count, highest first; equal counts compare as 0.
	 */
	private class FrequencyCompare implements Comparator {
		@Override
		public int compare(Object o1, Object o2) {
			SqlExecutedFrequencyStatBean bean1 = (SqlExecutedFrequencyStatBean) o1;
			SqlExecutedFrequencyStatBean bean2 = (SqlExecutedFrequencyStatBean) o2;
			if (bean1.getCount() > bean2.getCount()) {
				return -1;
			} else if (bean1.getCount() < bean2.getCount()) {
				return 1;
			} else {
				return 0;
			}
		}
	}

	/**
	 * Orders timing beans by execution millis, longest first; equal times compare as 0.
	 */
	private class ExecutionTimeCompare implements Comparator {
		@Override
		public int compare(Object o1, Object o2) {
			SqlExecutedTimeStatBean bean1 = (SqlExecutedTimeStatBean) o1;
			SqlExecutedTimeStatBean bean2 = (SqlExecutedTimeStatBean) o2;
			if (bean1.getExecutionMillis() > bean2.getExecutionMillis()) {
				return -1;
			} else if (bean1.getExecutionMillis() < bean2.getExecutionMillis()) {
				return 1;
			} else {
				return 0;
			}
		}
	}

	/**
	 * Clears the connection's bean and cascades to its statements before dropping the connection
	 * entry. The entry is removed even when no bean is found under connId.
	 */
	private void clearConnectionCacheCascade(String connId, String dsName) {
		ICache connCache = CacheUtil.getConnectionCache(dsName, false);
		if (connCache == null) {
			return;
		}
		ConnectionStatBean statConnection = (ConnectionStatBean) connCache.get(connId);
		if (statConnection != null) {
			statConnection.clear();
			// remove all statement
			this.clearStatementCacheCascade(connId, dsName);
		}
		connCache.remove(connId);
	}

	/**
	 * Scans every statement entry; for each one whose connection id equals connId, it clears that
	 * statement's result sets and then removes the statement entry.
	 */
	private void clearStatementCacheCascade(String connId, String dsName) {
		ICache statementCache = CacheUtil.getStatementCache(dsName, false);
		if (statementCache == null) {
			return;
		}
		Set<String> keys = statementCache.keySet();
		for (String key : keys) {
			StatementStatBean statStatement = (StatementStatBean) statementCache.get(key);
			if (statStatement != null && connId.equals(statStatement.getConnectionId())) {
				clearResultSetCacheCascade(statStatement.getId(), dsName);
				statementCache.remove(key);
			}
		}
	}

	/**
	 * Calls clear() on every result set bean whose statement id matches, but leaves the entries in
	 * the cache.
	 */
	private void clearResultSetCacheCascade(String statementId, String dsName) {
		ICache resultSetCache = CacheUtil.getResultSetCache(dsName, false);
		if (resultSetCache == null) {
			return;
		}
		Set<String> keys = resultSetCache.keySet();
		for (String key : keys) {
			ResultSetStatBean statResultSet = (ResultSetStatBean) resultSetCache.get(key);
			if (statResultSet != null && statementId.equals(statResultSet.getStatementId())) {
				statResultSet.clear();
			}
		}
	}

	/**
	 * A null id array removes all three per-source caches (connection, statement, result set) from
	 * the data-source cache and clears them. An empty array does nothing. Otherwise each id is
	 * passed through clearConnectionCacheCascade.
	 */
	public void clearConnectionCache(String[] cacheIds, String dsName) {
		if (cacheIds == null) {
			ICache dsCache = CacheUtil.getDataSourceCache(dsName);
			if (dsCache != null) {
				dsCache.remove(dsName + CacheConstants.CONNECTION_CACHE_NAME);
				CacheUtil.clearCache(dsName + CacheConstants.CONNECTION_CACHE_NAME);
				dsCache.remove(dsName + CacheConstants.STATEMENT_CACHE_NAME);
				CacheUtil.clearCache(dsName + CacheConstants.STATEMENT_CACHE_NAME);
				dsCache.remove(dsName + CacheConstants.RESULTSET_CACHE_NAME);
				CacheUtil.clearCache(dsName + CacheConstants.RESULTSET_CACHE_NAME);
			}
		} else {
			for (String cacheId : cacheIds) {
				clearConnectionCacheCascade(cacheId, dsName);
			}
		}
	}

	/**
	 * With ids, each result set is removed individually through CacheUtil.removeResultSet; a null
	 * array clears the source's whole result set cache.
	 */
	public void clearResultSetCache(String[] cacheIds, String dsName) {
		if (cacheIds == null) {
			ICache dsCache = CacheUtil.getDataSourceCache(dsName);
			if (dsCache != null) {
				dsCache.remove(dsName + CacheConstants.RESULTSET_CACHE_NAME);
				CacheUtil.clearCache(dsName + CacheConstants.RESULTSET_CACHE_NAME);
			}
		} else {
			for (String cacheId : cacheIds) {
				CacheUtil.removeResultSet(dsName, cacheId);
			}
		}
	}

	/**
	 * With ids, each statement's result sets are cleared before the statement itself is removed. A
	 * null array drops both the statement and result set caches but keeps the connection cache.
	 */
	public void clearStatementCache(String[] cacheIds, String dsName) {
		if (cacheIds == null) {
			ICache dsCache = CacheUtil.getDataSourceCache(dsName);
			if (dsCache != null) {
				dsCache.remove(dsName + CacheConstants.STATEMENT_CACHE_NAME);
				CacheUtil.clearCache(dsName + CacheConstants.STATEMENT_CACHE_NAME);
				dsCache.remove(dsName + CacheConstants.RESULTSET_CACHE_NAME);
				CacheUtil.clearCache(dsName + CacheConstants.RESULTSET_CACHE_NAME);
			}
		} else {
			for (String cacheId : cacheIds) {
				clearResultSetCacheCascade(cacheId, dsName);
				CacheUtil.removeStatement(dsName, cacheId);
			}
		}
	}

	public void clearConnectionCache() {
		String[] dsNames = CacheUtil.getDSNames();
		for (String dsName : dsNames) {
			// A null id array means clear everything.
			clearConnectionCache(null, dsName);
		}
	}

	/**
	 * Applies the null-id form to every data source name, as clearStatementCache() does below for
	 * statements.
	 */
	public void clearResultSetCache() {
		String[] dsNames = CacheUtil.getDSNames();
		for (String dsName : dsNames) {
			clearResultSetCache(null, dsName);
		}
	}

	public void clearStatementCache() {
		String[] dsNames = CacheUtil.getDSNames();
		for (String dsName : dsNames) {
			clearStatementCache(null, dsName);
		}
	}

}
