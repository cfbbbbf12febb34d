/*
 * Reads scheduler groups from the first configuration module into a ScheduleConfigModel and writes
 * them back. On load, it builds or reconfigures one SchedulerFacade per group in SchedulerCache.
 * Each group holds free-form scheduler properties plus two special keys, IsSchedulerStart and
 * DataSouceName, which toModel lifts into typed fields and toModule writes back only when set.
 * toLoad merges shared Quartz settings with each group's own properties and stops a cached
 * scheduler whose data source changed. Afterwards it stops and removes every cached scheduler that
 * no group names, except default.
 */
package com.allavan.common.schedule.mbean;

import com.allavan.common.config.mbean.AbstractConfigurationHandler;
import com.allavan.infra.config.Configuration;
import com.allavan.internal.system.domain.DomainManager;
import com.allavan.runtime.core.TraceLoggerFactory;
import com.allavan.system.logging.Logger;
import com.allavan.system.utility.StringUtil;
import com.peldelia.common.schedule.impl.SchedulerCache;
import com.peldelia.common.schedule.impl.SchedulerFacade;
import com.peldelia.common.schedule.impl.taskstore.DataSourceJobStoreCMT;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.quartz.SchedulerException;

public class AppScheduleConfigHandler extends AbstractConfigurationHandler<ScheduleConfigModel> {

	private static Logger log = TraceLoggerFactory.getLogger(AppScheduleConfigHandler.class);

	public AppScheduleConfigHandler(Configuration[] configs) {
		super(configs);
	}

	public AppScheduleConfigHandler(String[] fileLoactions) {
		super(fileLoactions);
	}

	@Override
	public ScheduleConfigModel toModel(Configuration.Module[] modules) {
		ScheduleConfigModel model = new ScheduleConfigModel();
		Map<String, ScheduleConfigModel.SchedulerItem> schedulerMap = model.getSchedulerMap();
		for (Configuration.Group group : modules[0].getGroups().values()) {
			ScheduleConfigModel.SchedulerItem item = new ScheduleConfigModel.SchedulerItem();
			// The group's properties are taken whole and then the two special keys are removed, so
			// extProperty keeps only keys passed straight to the scheduler.
			item.setExtProperty(group.toProperties());
			item.getExtProperty().remove("IsSchedulerStart");
			item.getExtProperty().remove("DataSouceName");
			String schedulerStartFlag = group.getConfigValue("IsSchedulerStart");
			// A value StringUtil.isNull accepts stays null, meaning unset. Other text goes through
			// Boolean.valueOf, so "TRUE" gives true and "yes" gives false.
			if (StringUtil.isNull(schedulerStartFlag)) {
				item.setSchedulerStartFlag(null);
			} else {
				item.setSchedulerStartFlag(Boolean.valueOf(schedulerStartFlag));
			}
			String dataSouceName = group.getConfigValue("DataSouceName");
			if (StringUtil.isNull(dataSouceName)) {
				item.setJobStoreDataSourceName(null);
			} else {
				item.setJobStoreDataSourceName(dataSouceName);
			}
			// Entries are keyed by the group name as written; toLoad lowercases it later.
			schedulerMap.put(group.getName(), item);
		}
		model.setSchedulerMap(schedulerMap);
		return model;
	}

	@Override
	public void toModule(ScheduleConfigModel model, Configuration.Module[] modules) {
		// A null model leaves the module untouched. Otherwise every existing group is deleted
		// before rewriting, so schedulers dropped from the model vanish.
		if (model == null) {
			return;
		}
		for (String groupName : modules[0].groupNames()) {
			modules[0].deleteGroup(groupName);
		}
		Map<String, ScheduleConfigModel.SchedulerItem> schedulerMap = model.getSchedulerMap();
		for (Map.Entry<String, ScheduleConfigModel.SchedulerItem> entry : schedulerMap.entrySet()) {
			Properties extProperty = entry.getValue().getExtProperty();
			for (Object key : extProperty.keySet()) {
				modules[0].setValue(entry.getKey(), String.valueOf(key), String.valueOf(extProperty.get(key)));
			}
			// The special keys are written only when set, so an unset flag or blank data source is
			// absent from the group, and toModel reads that back as null.
			if (entry.getValue().getSchedulerStartFlag() != null) {
				modules[0].setValue(entry.getKey(), "IsSchedulerStart",
						String.valueOf(entry.getValue().getSchedulerStartFlag()));
			}
			if (StringUtil.isNotNull(entry.getValue().getJobStoreDataSourceName())) {
				modules[0].setValue(entry.getKey(), "DataSouceName", entry.getValue().getJobStoreDataSourceName());
			}

		}
	}

	/**
	 * The model argument is not consulted. Any throwable from DomainManager, e.g. when there is no
	 * current server, counts as not clustered.
	 */
	public static boolean isCurrentAppInClustered(ScheduleConfigModel model) {
		try {
			return DomainManager.getInstance().getCurrentServer().getGroupName() != null;
		} catch (Throwable t) {
			return false;
		}
	}

	@Override
	public void toLoad(ScheduleConfigModel model) {
		Map<String, String> schedulerConfigProp = new HashMap<String, String>();
		schedulerConfigProp.put("org.quartz.scheduler.wrapJobExecutionInUserTransaction", "false");
		schedulerConfigProp.put("org.quartz.scheduler.wrapJobExecutionInUserTransaction", "false");
		// When clustered, every scheduler gets cluster mode with a check-in interval of 20000;
		// otherwise cluster mode is set to false.
		boolean isClustered = isCurrentAppInClustered(model);
		if (isClustered) {
			schedulerConfigProp.put("org.quartz.jobStore.isClustered", "true");
			schedulerConfigProp.put("org.quartz.jobStore.clusterCheckinInterval", "20000");
		} else {
			schedulerConfigProp.put("org.quartz.jobStore.isClustered", "false");
		}
		schedulerConfigProp.put("org.quartz.jobStore.class", DataSourceJobStoreCMT.class.getName());
		if (model != null) {
			Map<String, ScheduleConfigModel.SchedulerItem> schedulerMap = model.getSchedulerMap();
			List<String> schedulerNameList = new ArrayList<String>();
			// The list starts with every cached scheduler name. Each configured name is crossed
			// off, and what remains afterwards belongs to no group and is stopped and removed.
			schedulerNameList.addAll(Arrays.asList(SchedulerCache.keys()));

			for (Map.Entry<String, ScheduleConfigModel.SchedulerItem> entry : schedulerMap.entrySet()) {
				/* 将每个group中相应的schedule配置参数整合到一起 */
				Map<String, String> oneSchedulerConfigProp = new HashMap<String, String>();
				// 加入共有配置
				oneSchedulerConfigProp.putAll(schedulerConfigProp);
				// 加入个性化配置
				Properties extProperty = entry.getValue().getExtProperty();
				// Group keys are put after the shared settings, so a group can override one, e.g.
				// its own org.quartz.jobStore.isClustered.
				for (Object key : extProperty.keySet()) {
					oneSchedulerConfigProp.put(String.valueOf(key), String.valueOf(extProperty.get(key)));
				}

				// The data source falls back to "default" when the group names none.
				String dasourceName = "default";
				SchedulerFacade schelduler = null;
				String schedulerName = entry.getKey();
				if (schedulerName != null) {
					// Names are lowercased before lookup, so groups Foo and foo map to the same
					// name, and only a lowercase cached name can match.
					schedulerName = schedulerName.toLowerCase();
				}
				if (StringUtil.isNotNull(entry.getValue().getJobStoreDataSourceName())) {
					dasourceName = entry.getValue().getJobStoreDataSourceName();
				}

				// A default group always takes the cached default instance. Another name reuses a
				// cached instance only while it is still in the list; otherwise a new
				// SchedulerFacade is built.
				if (schedulerName.trim().equalsIgnoreCase("default")) {
					schedulerNameList.remove(schedulerName);
					schelduler = SchedulerCache.getSchedulerInstance("default");
				} else if (schedulerNameList.contains(schedulerName)) {
					schedulerNameList.remove(schedulerName);
					schelduler = SchedulerCache.getSchedulerInstance(schedulerName);
				}
				// A reused scheduler is stopped when its data source differs from the chosen one,
				// with null counting as default. For example, cached null with chosen "default"
				// keeps it running, while cached "ds1" with chosen "default" stops it.
				if (schelduler != null) {
					/*
					 * 已有的Scheduler和判断属性不一样,需要先关闭,再初始化
					 */
					if ((schelduler.getDatasourceName() != null && !dasourceName.equals(schelduler.getDatasourceName()))
							|| (schelduler.getDatasourceName() == null && !"default".equals(dasourceName))) {
						SchedulerCache.getSchedulerInstance(schedulerName).stop(true);

					}
				} else {
					// 新的Scheduler,需要初始化
					schelduler = new SchedulerFacade(schedulerName);
				}
				// Put last, the chosen data source overrides any org.quartz.jobStore.dataSource
				// key from the group.
				oneSchedulerConfigProp.put("org.quartz.jobStore.dataSource", dasourceName);
				schelduler.configure(oneSchedulerConfigProp);
				try {
					// The instance is created right away only when the group names a data source.
					// An init failure is logged and the facade is still cached below.
					if (StringUtil.isNotNull(entry.getValue().getJobStoreDataSourceName())) {
						// 初始化数据
						schelduler.getSchedulerInstance();
					}
				} catch (SchedulerException e) {
					log.warn("Scheduler[{0}] init error!", new Object[]{entry.getKey()}, e);
				}

				/* 将整理好的schelduler实例放入调度器缓存 */
				SchedulerCache.putSchedulerInstance(schelduler);
			}
			// 剩余的Scheduler为未在配置文件中定义的Scheduler,不能删除default Scheduler
			schedulerNameList.remove("default");
			// "default" was removed from the list just before this loop, so it survives even when
			// no group names it. Each other leftover is stopped before it leaves the cache.
			for (String schedulerName : schedulerNameList) {

				SchedulerCache.getSchedulerInstance(schedulerName).stop(true);
				SchedulerCache.removeSchedulerInstance(schedulerName);
			}
		}
	}

	@Override
	public void toUnload() {

	}

	@SuppressWarnings("deprecation")
	@Override
	public void stop(ScheduleConfigModel model) {
		// Unlike toLoad, group names are used here as written, without lowercasing.
		if (model != null) {
			for (String scheduler : model.getSchedulerMap().keySet()) {
				SchedulerCache.getSchedulerInstance(scheduler).stop();
			}
		}
	}
}
