/*
 * Static entry point that records alias references for contributions and turns an alias into a
 * DataSource. The alias resolves through the shared name mappings to a real name, and
 * DataSourceCache looks up that name.
 */
package com.peldelia.common.connection.impl.datasource;

import com.peldelia.ext.common.connection.datasource.ContributionDSNameMappingsProvider;
import com.peldelia.ext.common.connection.datasource.DataSourceCache;
import com.peldelia.ext.common.connection.datasource.IContributionDSNameMappings;

import javax.sql.DataSource;

public class DataSourceReference {
	/**
	 * Fetched once when the class loads, so every call here shares the same mappings object.
	 */
	private static IContributionDSNameMappings nameMappings = ContributionDSNameMappingsProvider.getContributionDSMappings();

	private static IContributionDSNameMappings getNameMappings() {
		return nameMappings;
	}

	public static void putDataSourceReference(String contributionName, String datasourceAlias, String datasourceRealName) {
		getNameMappings().addDataSourceAlias(contributionName, datasourceAlias, datasourceRealName);
	}

	public static DataSource getDataSource(String contributionName, String datasourceAlias) {
		String dsName = getDataSourceName(contributionName, datasourceAlias);
		return DataSourceCache.getDataSource(dsName);
	}

	public static DataSource getDataSource(String contributionName) {
		// Resolves to the source named default, unless the contribution maps default to another
		// name.
		return getDataSource(contributionName, "default");
	}

	public static String getDataSourceName(String contributionName, String dataSourceAlias) {
		return getNameMappings().getDataSourceName(contributionName, dataSourceAlias);
	}
}
