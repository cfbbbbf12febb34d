package com.peldelia.common.schedule.impl.taskstore;

import org.apache.commons.logging.Log;
import org.quartz.impl.jdbcjobstore.DB2v8Delegate;
import org.quartz.impl.jdbcjobstore.Util;

public class DB2v8DelegateWithUR extends DB2v8Delegate {
	public DB2v8DelegateWithUR(Log logger, String tablePrefix, String instanceId) {
		super(logger, tablePrefix, instanceId);
	}

	public DB2v8DelegateWithUR(Log log, String tablePrefix, String instanceId, Boolean useProperties) {
		super(log, tablePrefix, instanceId, useProperties);
	}

	/**
	 * Appends "WITH UR" (uncommitted read) to SELECT statements before replacing the table prefix.
	 */
	protected String rtp(String query) {
		// Only statements that start with SELECT, ignoring case and leading spaces, get " WITH
		// UR"; updates and inserts are left unchanged.
		if (query.toUpperCase().trim().startsWith("SELECT")) {
			query = query + " WITH UR";
		}
		// The suffix is added before the table prefix is substituted, so the prefix token in the
		// query is still replaced.
		return Util.rtp(query, tablePrefix);
	}
}
