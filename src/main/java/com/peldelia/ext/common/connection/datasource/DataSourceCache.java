/*
 * Holds data sources in a static concurrent map keyed by name; callers register, look up and list
 * them, and clear removes each entry, closing c3p0 pooled ones.
 */
package com.peldelia.ext.common.connection.datasource;

import com.mchange.v2.c3p0.PooledDataSource;

import java.sql.SQLException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.sql.DataSource;

/**
 * 按名称登记的数据源；由数据源配置在启动时填入，停止时关闭。
 */
public class DataSourceCache {

	private static final Map<String, DataSource> dataSources = new ConcurrentHashMap<String, DataSource>();

	/**
	 * @return 指定名称的数据源，未登记时为null
	 */
	public static DataSource getDataSource(String name) {
		return dataSources.get(name);
	}

	/**
	 * @return 所有数据源的名称
	 */
	public static String[] toAliasArray() {
		return dataSources.keySet().toArray(new String[0]);
	}

	public static void putDataSource(String name, DataSource dataSource) {
		dataSources.put(name, dataSource);
	}

	/**
	 * 移除所有数据源，关闭其中的连接池（JNDI中查到的数据源由其提供者管理）。
	 */
	public static void clear() throws SQLException {
		// Walks a snapshot of the names and closes only what it actually removed. A close that
		// throws stops the loop and leaves the remaining entries registered.
		for (String name : toAliasArray()) {
			DataSource dataSource = dataSources.remove(name);
			if (dataSource instanceof PooledDataSource) {
				((PooledDataSource) dataSource).close();
			}
		}
	}
}
