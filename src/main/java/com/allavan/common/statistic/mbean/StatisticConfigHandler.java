/*
 * Converts the statistics configuration module into a StatisticConfigModel and back, and applies a
 * loaded model to the statistics runtime. toModel turns each group of the first module into a type
 * with a status, a checked queue length and a display name. It records the result in a static
 * field shared by all handler instances and, unless the handler was built with isSave false, hands
 * the types to StatisticTypeManager. toLoad registers the types again and switches statistics on
 * when at least one type is open, off when none is; toUnload switches them off.
 */
package com.allavan.common.statistic.mbean;

import com.allavan.common.config.mbean.AbstractConfigurationHandler;
import com.allavan.common.statistic.StatisticManager;
import com.allavan.common.statistic.StatisticTypeManager;
import com.allavan.common.statistic.StatisticTypeModel;
import com.allavan.infra.config.Configuration;
import com.allavan.runtime.core.TraceLoggerFactory;
import com.allavan.system.logging.Logger;
import com.peldelia.ext.common.statistic.StatisticControl2;

import java.util.Iterator;
import java.util.Map;

/**
 * 描述：配置文件和对象之间的转换类
 * 
 * 
 */
public class StatisticConfigHandler extends
		AbstractConfigurationHandler<StatisticConfigModel> {

	private final static Logger logger = TraceLoggerFactory
			.getLogger(StatisticConfigHandler.class);

	private static StatisticConfigModel statisticConfigModel = new StatisticConfigModel();

	/**
	 * 是否将配置文件的状态保存到StatisticTypeManager中，默认true.
	 */
	private boolean isSave = true;

	public StatisticConfigHandler(Configuration[] configs) {
		super(configs);
	}

	public StatisticConfigHandler(Configuration[] configs, boolean isSave) {
		super(configs);
		this.isSave = isSave;
	}

	public StatisticConfigHandler(String[] fileLoactions) {
		super(fileLoactions);
	}

	@Override
	public StatisticConfigModel toModel(Configuration.Module[] modules) {
		StatisticConfigModel resultModel = new StatisticConfigModel();

		// Only the first module is read; groups in any further module are ignored.
		Configuration.Module userConfigModule = modules[0];

		Map<String, Configuration.Group> groups = userConfigModule.getGroups();
		Iterator<String> it = groups.keySet().iterator();
		int queue_length_int = StatisticManager.DEFAULT_QUEUE_LENGTH;
		while (it.hasNext()) {
			String groupName = it.next();
			Configuration.Group group = groups.get(groupName);
			String status = group.getConfigValue("Status");

			String queue_length_Str = group.getConfigValue("Queue-Length");
			String displayName = group.getConfigValue("DispalyName");
			try {
				// A missing value gives null, which parseInt rejects, so it lands in the catch;
				// values outside 1 to 1000 are replaced too. Example: "500" is kept, while "0",
				// "1001" or "abc" become DEFAULT_QUEUE_LENGTH with a warning. The variable is
				// reassigned on every pass, so no group inherits the previous group's length.
				queue_length_int = Integer.parseInt(queue_length_Str);
				if (queue_length_int <= 0 || queue_length_int > 1000) {
					queue_length_int = StatisticManager.DEFAULT_QUEUE_LENGTH;
					logger
							.warn("Statistic: type="
									+ groupName
									+ "; the queue_length is wrong,"
									+ "the default value[ "
									+ StatisticManager.DEFAULT_QUEUE_LENGTH
									+ " ] is using");
				}
			} catch (Exception e) {
				queue_length_int = StatisticManager.DEFAULT_QUEUE_LENGTH;
				logger.warn("Statistic: type=" + groupName
						+ "; the queue_length is wrong,"
						+ "the default value[ "
						+ StatisticManager.DEFAULT_QUEUE_LENGTH
						+ " ] is using");
			}
			
			
			displayName = processDisplayName(groupName, displayName);
			
			StatisticTypeModel typeModel = new StatisticTypeModel(groupName,
					displayName, status, queue_length_int);

			// The match is exact and case-sensitive: "Open" or a missing status leaves the type
			// closed.
			if ("open".equals(status)) {
				typeModel.setOpen(true);
			} else {
				typeModel.setOpen(false);
			}
			resultModel.addType(typeModel);
		}
		// Overwritten on each call, so getStatisticConfigModel returns the result of the latest
		// toModel on any instance.
		statisticConfigModel = resultModel;
		if (isSave) {
			StatisticTypeManager.getInstance().initTypes(resultModel.getTypes());
		}
		return resultModel;
	}

	@Override
	public void toModule(StatisticConfigModel model, Configuration.Module[] modules) {
		if (model == null) {
			logger.debug(StatisticConfigHandler.class.getName()
					+ " toModule is end [param model is null].");
			return;
		}

		if (modules == null) {
			logger.debug(StatisticConfigHandler.class.getName()
					+ " toModule is end [param modules is null].");
			return;
		}

		Configuration.Module userConfigModule = null;
		userConfigModule = modules[0];

		Map<String, StatisticTypeModel> types = model.getTypes();
		Iterator<String> it = types.keySet().iterator();

		while (it.hasNext()) {
			String typeName = it.next();
			StatisticTypeModel type = types.get(typeName);
			// Only status and queue length are written back; display names are not stored.
			userConfigModule.setValue(typeName, "Status", type.getStatus());
			userConfigModule.setValue(typeName, "Queue-Length", String
					.valueOf(type.getQueueLength()));
		}
	}

	/**
	 * 加载统计类型，并根据是否含有打开的监控统计类型来决定是否打开监控统计
	 */
	@Override
	public void toLoad(StatisticConfigModel model) {
		StatisticTypeManager.getInstance().initTypes(model.getTypes());
		// A single open type turns statistics on globally, even if all the others are closed.
		if (StatisticTypeManager.getInstance().getOpenTypeCount() > 0) {
			StatisticControl2.openStatistic();
		} else if (StatisticTypeManager.getInstance().getOpenTypeCount() == 0) {
			StatisticControl2.closeStatistic();
		}
	}

	/**
	 * 关闭监控统计
	 */
	@Override
	public void toUnload() {
		StatisticControl2.closeStatistic();
	}

	public static StatisticConfigModel getStatisticConfigModel() {
		return statisticConfigModel;
	}

	/**
	 * 处理显示名称
	 */
	private static String processDisplayName(String groupName,
			String displayName) {
		
		String result = displayName;
		// Four known group names get fixed display names that override the configured one. Any
		// other group, or a null group name, keeps the configured value, which may itself be null.
		if (groupName == null) {
			return result;
		}
		

		if ("Bizflow".equals(groupName)) {
			result = "Logic Flow";
		} else if ("Pageflow".equals(groupName)) {
			result = "Page Flow";
		} else if ("Sql".equals(groupName)) {
			result = "SQL";
		} else if ("Service".equals(groupName)) {
			result = "Service Invocation";
		} else {
			result = displayName;
		}
		return result;

	}
}
