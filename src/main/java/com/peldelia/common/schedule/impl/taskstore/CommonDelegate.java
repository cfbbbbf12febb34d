/*
 * Quartz JDBC delegate that keeps StdJDBCDelegate's SQL unchanged and adds two static helpers that
 * turn a boolean into 1 or 0, as an int or as a string.
 */
package com.peldelia.common.schedule.impl.taskstore;

import org.apache.commons.logging.Log;
import org.quartz.impl.jdbcjobstore.StdJDBCDelegate;

public class CommonDelegate extends StdJDBCDelegate {
	/**
	 * String.valueOf gives "true" only for true, so true maps to 1 and false maps to 0.
	 */
	public static int toBooleanInt(boolean theBoolean) {
		if (String.valueOf(theBoolean).equals("true")) {
			return 1;
		}
		return 0;
	}

	/**
	 * Same mapping as toBooleanInt, but returned as the text "1" or "0".
	 */
	public static String toBooleanChar(boolean theBoolean) {
		if (String.valueOf(theBoolean).equals("true")) {
			return "1";
		}
		return "0";
	}

	public CommonDelegate(Log logger, String tablePrefix, String instanceId) {
		super(logger, tablePrefix, instanceId);
	}

	public CommonDelegate(Log log, String tablePrefix, String instanceId, Boolean useProperties) {
		super(log, tablePrefix, instanceId, useProperties);
	}
}
