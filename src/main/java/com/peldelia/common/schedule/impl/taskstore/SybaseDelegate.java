/*
 * Quartz JDBC delegate that reuses MSSQLDelegate's SQL as it is; both constructors pass their
 * arguments straight to the matching superclass constructor.
 */
package com.peldelia.common.schedule.impl.taskstore;

import org.apache.commons.logging.Log;
import org.quartz.impl.jdbcjobstore.MSSQLDelegate;

public class SybaseDelegate extends MSSQLDelegate {
	public SybaseDelegate(Log log, String tablePrefix, String instanceId) {
		super(log, tablePrefix, instanceId);
	}

	public SybaseDelegate(Log log, String tablePrefix, String instanceId,
			Boolean useProperties) {
		super(log, tablePrefix, instanceId, useProperties);
	}
}
