/*
 * Keeps, for each contribution, a map from data source alias to real data source name, and
 * resolves aliases to names. Aliases can be added one at a time or a whole map can be replaced.
 * When a lookup misses, a null or default alias falls back to the name default, and any other
 * alias raises an error.
 */
package com.peldelia.common.connection.impl.datasource;

import com.allavan.system.exception.EOSRuntimeException;
import com.peldelia.ext.common.connection.ExceptionConstant;
import com.peldelia.ext.common.connection.datasource.IContributionDSNameMappings;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ContributionDSNameMappings implements IContributionDSNameMappings {
	private Map<String, Map<String, String>> nameMappings = new ConcurrentHashMap<String, Map<String, String>>();

	public Map<String, String> getNameMapping(String contributionName) {
		// Returns the stored map itself, so later changes made through it show up in later
		// lookups.
		return nameMappings.get(contributionName);
	}

	public void putNameMapping(String contributionName,
			Map<String, String> dsMapping) {
		// Replaces any earlier map for the contribution. ConcurrentHashMap rejects a null
		// contribution name or map.
		nameMappings.put(contributionName, dsMapping);
	}

	public void addDataSourceAlias(String contributionName, String dsAlias,
			String dsName) {
		Map<String, String> nameMapping = nameMappings.get(contributionName);
		// The first alias of a contribution puts its map only if absent, so two threads adding the
		// first alias at once write into the same map.
		if (nameMapping == null) {
			nameMappings.putIfAbsent(contributionName, new ConcurrentHashMap<String, String>());
			nameMapping = nameMappings.get(contributionName);
		}
		nameMapping.put(dsAlias, dsName);
	}

	public String getDataSourceName(String contributionName, String dsAlias) {
		Map<String, String> nameMapping = nameMappings.get(contributionName);
		// 默认取名称为default的数据源
		String dsName = null;
		if (nameMapping != null && dsAlias != null) {
			dsName = nameMapping.get(dsAlias);
		}
		if (dsName == null) {
			// Example with {main -> ds1}: main gives ds1, null gives default, an unmapped default
			// gives default, and other throws. A contribution with no map throws for any alias
			// except null or default.
			if (dsAlias != null && !dsAlias.equals("default")) {
				throw new EOSRuntimeException(ExceptionConstant.UnknowDataSource_13102000, "", new Object[] {contributionName,dsAlias});
			}
			dsName = "default";
		}
		return dsName;
	}

}
