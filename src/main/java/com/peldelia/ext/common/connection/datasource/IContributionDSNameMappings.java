/*
 * Declares the per-contribution mapping from data source alias to data source name: read or
 * replace a whole map, add one alias, or resolve an alias to a name.
 */
package com.peldelia.ext.common.connection.datasource;

import java.util.Map;

/**
 * 构件的数据源别名到数据源名称的映射。
 */
public interface IContributionDSNameMappings {

	Map<String, String> getNameMapping(String contributionName);

	void putNameMapping(String contributionName, Map<String, String> dsMapping);

	void addDataSourceAlias(String contributionName, String dsAlias, String dsName);

	/**
	 * 未知的别名抛出错误码为13102000的异常，别名为空或default时为default数据源
	 */
	String getDataSourceName(String contributionName, String dsAlias);
}
