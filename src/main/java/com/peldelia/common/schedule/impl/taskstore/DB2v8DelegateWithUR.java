package com.peldelia.common.schedule.impl.taskstore;

import org.apache.commons.logging.Log;
import org.quartz.impl.jdbcjobstore.DB2v8Delegate;

/**
 * The DB2 v8 delegate. Quartz 1.x makes rtp(String) final, so the SELECT statements cannot get
 * " WITH UR" appended here: they read with the connection's isolation.
 */
public class DB2v8DelegateWithUR extends DB2v8Delegate {
	public DB2v8DelegateWithUR(Log logger, String tablePrefix, String instanceId) {
		super(logger, tablePrefix, instanceId);
	}

	public DB2v8DelegateWithUR(Log log, String tablePrefix, String instanceId, Boolean useProperties) {
		super(log, tablePrefix, instanceId, useProperties);
	}
}
