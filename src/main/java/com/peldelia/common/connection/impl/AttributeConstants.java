package com.peldelia.common.connection.impl;

/**
 * reserver attribute name for sql statement
 */
public class AttributeConstants {
	/**
	 * reserver attribute name for sql statement
	 */
	public final static String BEAN_ATTRIBUTE_NAME="stat_bean";
	/**
	 * reserver attribute name for sql statement
	 */
	public final static  String DATASOURCE_ATTRIBUTE_NAME="datasource_name";
	
}
