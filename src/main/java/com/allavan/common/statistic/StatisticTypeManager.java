/*
 * Holds the registered statistic types behind one eager singleton. initTypes swaps in a whole new
 * read-only map, and the lookups, the open-type count and the enabled checks read whichever map is
 * current. StatisticManager uses it to check types and to decide whether runs are recorded.
 */
package com.allavan.common.statistic;

import com.peldelia.ext.common.statistic.StatisticControl2;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 描述：监控统计类型的管理类，类型来自配置文件的Statistic模块
 *
 */
public class StatisticTypeManager {

	private static final String SQL_TYPE = "Sql";

	private static final StatisticTypeManager instance = new StatisticTypeManager();

	/**
	 * volatile and only ever replaced whole, so readers see either the old or the new map.
	 */
	private volatile Map<String, StatisticTypeModel> types = Collections.emptyMap();

	public static StatisticTypeManager getInstance() {
		return instance;
	}

	/**
	 * 以给定的类型替换当前的所有类型
	 */
	public void initTypes(Map<String, StatisticTypeModel> types) {
		// The caller's map is copied, so later changes to it have no effect; the
		// StatisticTypeModel objects are shared, so setOpen on them is seen here.
		this.types = types == null ? Collections.<String, StatisticTypeModel> emptyMap()
				: Collections.unmodifiableMap(new LinkedHashMap<String, StatisticTypeModel>(types));
	}

	/**
	 * @return 指定名称的类型，不存在时为null
	 */
	public StatisticTypeModel getType(String typeName) {
		return typeName == null ? null : types.get(typeName);
	}

	public Collection<StatisticTypeModel> getTypes() {
		return types.values();
	}

	public int getOpenTypeCount() {
		int count = 0;
		for (StatisticTypeModel type : types.values()) {
			// Case-sensitive: any status other than exactly "open", including null, counts as
			// closed.
			if ("open".equals(type.getStatus())) {
				count++;
			}
		}
		return count;
	}

	/**
	 * @return 监控统计已打开，且该类型已打开
	 */
	public boolean isEnabled(String typeName) {
		StatisticTypeModel type = getType(typeName);
		// Both the global switch and the type's own status must be on; an unknown type is never
		// enabled.
		return StatisticControl2.isStatisticOpen() && type != null
				&& "open".equals(type.getStatus());
	}

	public boolean isEnabledSQL() {
		return isEnabled(SQL_TYPE);
	}
}
