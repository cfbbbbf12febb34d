/*
 * Exposes one shared ContributionDSNameMappings created at class load, so every caller reads and
 * updates the same contribution alias mappings.
 */
package com.peldelia.ext.common.connection.datasource;

import com.peldelia.common.connection.impl.datasource.ContributionDSNameMappings;

/**
 * 提供构件数据源别名映射的唯一实例。
 */
public class ContributionDSNameMappingsProvider {

	private static final IContributionDSNameMappings mappings = new ContributionDSNameMappings();

	public static IContributionDSNameMappings getContributionDSMappings() {
		return mappings;
	}
}
