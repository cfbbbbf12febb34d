package com.peldelia.common.connection.impl;

/**
 * it is used to generate ordered id (1,2,3...) 
 * 
 */
public class IDGenerator {
	private IDGenerator() {

	}

	private static long next = 0;

	/**
	 * 
	 * @return 返回一个有序创建的id（1,2,3.........)增长
	 */
	public static synchronized long next() {
		// Synchronized so each caller gets a distinct value; the first is 1.
		return ++next;
	}
}
