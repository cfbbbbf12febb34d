/*
 * Holds the statistic types read from configuration, keyed by type name, and is the object passed
 * between the configuration handler and the statistics runtime.
 */
package com.allavan.common.statistic.mbean;

import com.allavan.common.config.mbean.IConfigModel;
import com.allavan.common.statistic.StatisticTypeModel;
import com.allavan.runtime.core.TraceLoggerFactory;
import com.allavan.system.logging.Logger;

import java.util.HashMap;
import java.util.Map;

/**
 * 描述： 监控统计配置文件与对象之间转换的过渡类
 * 
 * 
 */
public class StatisticConfigModel implements IConfigModel {
	private static final Logger logger = TraceLoggerFactory
			.getLogger(StatisticConfigModel.class);
	private Map<String, StatisticTypeModel> types = new HashMap<String, StatisticTypeModel>();
	private static final long serialVersionUID = 3233151108172200898L;

	public StatisticConfigModel() {

	}

	public StatisticConfigModel(Map<String, StatisticTypeModel> types) {
		// The given map is kept by reference, and getTypes returns that same map, so changes made
		// through either are shared.
		this.types = types;
	}

	public void addType(StatisticTypeModel typeModel) {
		if (typeModel == null) {
			return;
		}
		// A second type with an already registered name is logged and dropped, so the first
		// registration wins; a null type is ignored without logging.
		if (types.containsKey(typeModel.getName())) {
			if (typeModel.getDisplayName() == null) {
				logger.warn("Warn:Statistic type " + typeModel.getName()
						+ " has registed!");
			} else {
				logger.warn("Warn:Statistic type " + typeModel.getName() + " ["
						+ typeModel.getDisplayName() + "] has registed!");
			}
			return;
		}
		types.put(typeModel.getName(), typeModel);
	}

	public Map<String, StatisticTypeModel> getTypes() {
		return types;
	}

	public void setTypes(Map<String, StatisticTypeModel> types) {
		this.types = types;
	}

}
