/*
 * Converts cache settings between the generic Configuration module/group form and a
 * CacheConfigModel of CacheProperty objects, and pushes them into the running cache registry.
 * toModel merges the modules, picks a CacheProperty subtype for each group, moves the known keys
 * into typed fields and keeps the remaining keys as other properties. toModule writes each model
 * entry back into modules[0] and deletes groups the model no longer keeps. toLoad applies only
 * entries carrying an operation-status marker, while start reloads the whole model into the
 * CacheConfigParser singleton and registers this handler with it.
 */
package com.allavan.common.cache.mbean;

import com.allavan.common.cache.CacheFactory;
import com.allavan.common.cache.CacheProperty;
import com.allavan.common.config.mbean.AbstractConfigurationHandler;
import com.allavan.infra.config.Configuration;
import com.allavan.runtime.core.TraceLoggerFactory;
import com.allavan.system.ServerContext;
import com.allavan.system.logging.Logger;
import com.allavan.system.utility.StringUtil;
import com.peldelia.common.cache.impl.CacheConfigParser;
import com.peldelia.ext.common.cache.BizLogicCacheProperty;
import com.peldelia.ext.common.cache.CacheConstants;
import com.peldelia.ext.common.cache.DataEntityCacheProperty;
import com.peldelia.ext.common.cache.NamingSqlCacheProperty;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

/**
 * 缓存配置Handler
 * 
 */
public class AppCacheConfigHandler extends AbstractConfigurationHandler<CacheConfigModel> {

	//	日志
	private static Logger log = TraceLoggerFactory.getLogger(AppCacheConfigHandler.class);

	public AppCacheConfigHandler(Configuration[] configs) {
		super(configs);
	}

	public AppCacheConfigHandler(String[] fileLoactions) {
		super(fileLoactions);
	}

	/**
	 * The input modules are merged into one empty module first, so the loop below reads one
	 * combined set of groups and yields at most one property per group name.
	 */
	public CacheConfigModel toModel(Configuration.Module[] modules) {
		Configuration.Module cacheModule = new Configuration.Module();
		for (Configuration.Module module : modules) {
			cacheModule.mergeModule(module);
		}
		CacheConfigModel model = new CacheConfigModel();
		for (String groupName : cacheModule.groupNames()) {
			Configuration.Group cacheGroup = cacheModule.getGroup(groupName);
			CacheProperty cacheProp = null;
			String loadOneBizQName = cacheGroup.getConfigValue("LoadOneBizQName");
			String loadAllBizQName = cacheGroup.getConfigValue("LoadAllBizQName");
			//从配置文件读取
			String dataEntityQName = cacheGroup.getConfigValue("DataEntityQName");
			
			//从配置文件读取
			String loadOneSqlID = cacheGroup.getConfigValue("LoadOneSqlID");
			String loadAllSqlID = cacheGroup.getConfigValue("LoadAllSqlID");
			
			// The source type is chosen by priority: business-component keys win over
			// DataEntityQName, which wins over the SQL IDs. For example, a group with both
			// LoadAllBizQName and DataEntityQName becomes a BizLogicCacheProperty, and a group
			// with none of these keys becomes a plain CacheProperty.
			if (StringUtil.isNotNullAndBlank(loadOneBizQName) || StringUtil.isNotNullAndBlank(loadAllBizQName)) {//业务组件类型
				cacheProp = new BizLogicCacheProperty();
				((BizLogicCacheProperty)cacheProp).setLoadOneBizQName(loadOneBizQName);
				((BizLogicCacheProperty)cacheProp).setLoadAllBizQName(loadAllBizQName);
				((BizLogicCacheProperty)cacheProp).setDataType(cacheGroup.getConfigValue("DataType"));
				
				((BizLogicCacheProperty)cacheProp).setPrimaryKeys(cacheGroup.getConfigValue("PrimaryKeys"));
			}else if (StringUtil.isNotNullAndBlank(dataEntityQName)) { // 从表结构访问类型
				cacheProp = new DataEntityCacheProperty();
				((DataEntityCacheProperty)cacheProp).setDataSourceName(cacheGroup.getConfigValue("DataSourceName"));
				((DataEntityCacheProperty)cacheProp).setDataEntityQName(dataEntityQName);
				
			}else if (StringUtil.isNotNullAndBlank(loadOneSqlID) || StringUtil.isNotNullAndBlank(loadAllSqlID)) { //从SQLID访问缓存数据
				cacheProp = new NamingSqlCacheProperty();
				((NamingSqlCacheProperty)cacheProp).setDataSourceName(cacheGroup.getConfigValue("DataSourceName"));
				((NamingSqlCacheProperty)cacheProp).setLoadOneSqlID(loadOneSqlID);
				((NamingSqlCacheProperty)cacheProp).setLoadAllSqlID(loadAllSqlID);
				((NamingSqlCacheProperty)cacheProp).setPrimaryKeys(cacheGroup.getConfigValue("PrimaryKeys"));
				
			} else {
				cacheProp = new CacheProperty();
			}
			cacheProp.setCacheName(groupName);
			cacheProp.setCacheProvider(cacheGroup.getConfigValue("CacheProvider"));
			cacheProp.setCacheLoader(cacheGroup.getConfigValue("CacheLoader"));
			String isCluster = cacheGroup.getConfigValue("IsClustered");
			// A missing or blank IsClustered stays null rather than false, so toModule can delete
			// the key instead of writing "false". Boolean.parseBoolean returns true only for
			// "true" in any case, so "yes" becomes false.
			if (StringUtil.isNullOrBlank(isCluster)) {
				cacheProp.setClustered(null);
			} else {
				cacheProp.setClustered(Boolean.parseBoolean(isCluster));
			}
			String isSystemCache = cacheGroup.getConfigValue("IsSystemCache");
			if (StringUtil.isNullOrBlank(isSystemCache)) {
				cacheProp.setSystemCache(null);
			} else {
				cacheProp.setSystemCache(Boolean.parseBoolean(isSystemCache));
			}
			String clusterName = cacheGroup.getConfigValue("ClusterName");
			//读取NotifyType
			String notifyType = cacheGroup.getConfigValue("NotifyType");
			CacheProperty.CacheClusterProperty clusterModel = new CacheProperty.CacheClusterProperty();
			clusterModel.setMcastAddr(cacheGroup.getConfigValue("McastAddr"));
			if (StringUtil.isNotNullAndBlank(clusterName)) {
				clusterModel.setClusterName(clusterName);
			}
			if (StringUtil.isNotNullAndBlank(notifyType)) {
				// NotifyType is parsed without a try block, so a non-numeric value throws
				// NumberFormatException out of toModel, unlike the two ports below.
				clusterModel.setNotifyType(Integer.parseInt(notifyType));
			}
			String port = cacheGroup.getConfigValue("McastPort");
			if (StringUtil.isNotNullAndBlank(port)) {
				// On a non-numeric port the warning is logged and the port keeps whatever value
				// the new cluster property already holds.
				try {
					clusterModel.setMcastPort(Integer.parseInt(port));
				} catch (Exception e) {
					log.warn("[port={0}] is illeagll!", new Object[] { port }, e);
				}
			}
			String bindAddr = cacheGroup.getConfigValue("BindAddr");
			// An empty or whitespace-only BindAddr falls back to the server's local IP, so the
			// cluster property always gets a bind address here.
			if (bindAddr == null || bindAddr.trim().length() == 0) {
				bindAddr = ServerContext.getInstance().getLocalIP();
			}
			clusterModel.setBindAddr(bindAddr);
			port = cacheGroup.getConfigValue("BindPort");
			if (StringUtil.isNotNullAndBlank(port)) {
				try {
					clusterModel.setBindPort(Integer.parseInt(port));
				} catch (Exception e) {
					log.warn("[port={0}] is illeagll!", new Object[] { port }, e);
				}
			}
			cacheProp.setClusterProperty(clusterModel);
			cacheProp.setIsolationLevel(cacheGroup.getConfigValue("IsolationLevel"));
			// Each consumed key is deleted from the merged group before toProperties is called, so
			// otherProperties holds only unrecognised keys. A key left out of this list would be
			// stored twice and written back by toModule as an extra value.
			cacheGroup.deleteValue("CacheProvider");
			cacheGroup.deleteValue("CacheLoader");
			cacheGroup.deleteValue("IsSystemCache");
			cacheGroup.deleteValue("ClusterName");
			cacheGroup.deleteValue("IsClustered");
			cacheGroup.deleteValue("McastAddr");
			cacheGroup.deleteValue("McastPort");
			cacheGroup.deleteValue("BindAddr");
			cacheGroup.deleteValue("BindPort");
			cacheGroup.deleteValue("IsolationLevel");

			//删除从配置文件读取的配置
			cacheGroup.deleteValue("LoadOneBizQName");
			cacheGroup.deleteValue("LoadAllBizQName");
			cacheGroup.deleteValue("DataType");
			cacheGroup.deleteValue("DataSourceName");
			cacheGroup.deleteValue("DataEntityQName");
			cacheGroup.deleteValue("PrimaryKeys");
			
			cacheGroup.deleteValue("LoadOneSqlID");
			cacheGroup.deleteValue("LoadAllSqlID");
			//删除NotifyType
			cacheGroup.deleteValue("NotifyType");

			cacheProp.setOtherProperties(cacheGroup.toProperties());
			model.putCacheProperty(cacheProp);
		}
		return model;
	}

	/**
	 * modules must hold at least one element. moduleCacheNames starts as every group name in
	 * modules[0]. Each cache that is written back is removed from the set. The names that remain
	 * are delete-marked caches and groups the model does not contain. Their groups are then
	 * dropped from every module.
	 */
	public void toModule(CacheConfigModel model, Configuration.Module[] modules) {
		if (model != null) {
			Set<String> moduleCacheNames = new HashSet<String>();
			moduleCacheNames.addAll(Arrays.asList(modules[0].groupNames()));
			for (String cacheName : model.keySet()) {
				CacheProperty cacheProp = model.getCacheProperty(cacheName);
				Object opStatusValue = cacheProp.getOtherProperties().getProperty(CacheConstants.CACHE_OPERATION_STATUS_KEYNAME);
				// The continue skips the remove at the bottom of the loop, so the name stays in
				// moduleCacheNames and its group is deleted after the loop.
				if (opStatusValue != null && opStatusValue.equals(CacheConstants.CACHE_OPERATION_STATUS_DELETE)) {
					//保留在moduleCacheNames中，随后删除该缓存的配置
					continue;
				} else {
					modules[0].addGroup(cacheName);
					// Each of the three subtypes writes its own keys and deletes the keys of the
					// other source types, so switching a cache's type leaves no stale source keys.
					// A plain CacheProperty touches none of them.
					if (cacheProp instanceof BizLogicCacheProperty) {
						modules[0].setValue(cacheName, "LoadOneBizQName", ((BizLogicCacheProperty)cacheProp).getLoadOneBizQName());
						modules[0].setValue(cacheName, "LoadAllBizQName", ((BizLogicCacheProperty)cacheProp).getLoadAllBizQName());
						modules[0].setValue(cacheName, "DataType", ((BizLogicCacheProperty)cacheProp).getDataType());
						
						modules[0].setValue(cacheName, "PrimaryKeys", ((BizLogicCacheProperty)cacheProp).getPrimaryKeys());
						//删除从表结构访问缓存的配置
						modules[0].deleteValue(cacheName, "DataSourceName");
						modules[0].deleteValue(cacheName, "DataEntityQName");
						modules[0].deleteValue(cacheName, "LoadOneSqlID");
						modules[0].deleteValue(cacheName, "LoadAllSqlID");
						
					} else if (cacheProp instanceof DataEntityCacheProperty) { //从表结构访问类型
						modules[0].setValue(cacheName, "DataSourceName", ((DataEntityCacheProperty)cacheProp).getDataSourceName());
						modules[0].setValue(cacheName, "DataEntityQName", ((DataEntityCacheProperty)cacheProp).getDataEntityQName());
						//删除从业务组件访问缓存的配置
						modules[0].deleteValue(cacheName, "LoadOneBizQName");
						modules[0].deleteValue(cacheName, "LoadAllBizQName");
						modules[0].deleteValue(cacheName, "DataType");
						modules[0].deleteValue(cacheName, "PrimaryKeys");
						modules[0].deleteValue(cacheName, "LoadOneSqlID");
						modules[0].deleteValue(cacheName, "LoadAllSqlID");
						
					} else if (cacheProp instanceof NamingSqlCacheProperty) { //从SQLID访问缓存数据
						modules[0].setValue(cacheName, "DataSourceName", ((NamingSqlCacheProperty)cacheProp).getDataSourceName());
						modules[0].setValue(cacheName, "LoadOneSqlID", ((NamingSqlCacheProperty)cacheProp).getLoadOneSqlID());
						modules[0].setValue(cacheName, "LoadAllSqlID", ((NamingSqlCacheProperty)cacheProp).getLoadAllSqlID());
						modules[0].setValue(cacheName, "PrimaryKeys", ((NamingSqlCacheProperty)cacheProp).getPrimaryKeys());
						
						//删除从业务组件访问缓存的配置
						modules[0].deleteValue(cacheName, "LoadOneBizQName");
						modules[0].deleteValue(cacheName, "LoadAllBizQName");
						modules[0].deleteValue(cacheName, "DataType");
						modules[0].deleteValue(cacheName, "DataEntityQName");
					}
					// A null field deletes its key instead of writing it, the reverse of toModel
					// turning blank values into null.
					if (cacheProp.getCacheProvider() != null) {
						modules[0].setValue(cacheName,
								"CacheProvider", cacheProp.getCacheProvider());
					} else {
						modules[0].deleteValue(cacheName, "CacheProvider");
					}
					if (cacheProp.getCacheLoader() != null) {
						modules[0].setValue(cacheName, "CacheLoader",
								cacheProp.getCacheLoader());
					} else {
						modules[0].deleteValue(cacheName, "CacheLoader");
					}
					if (cacheProp.getClustered() != null) {
						modules[0].setValue(cacheName, "IsClustered",
								String.valueOf(cacheProp.getClustered()));
					} else {
						modules[0].deleteValue(cacheName, "IsClustered");
					}
					if (cacheProp.getSystemCache() != null) {
						modules[0].setValue(cacheName, "IsSystemCache",
								String.valueOf(cacheProp.getSystemCache()));
					} else {
						modules[0].deleteValue(cacheName, "IsSystemCache");
					}
					CacheProperty.CacheClusterProperty clusterProp = cacheProp
							.getClusterProperty();
					if (clusterProp != null) {
						
						// NotifyType is written only when IsClustered is explicitly true. If it is
						// false or null, the key is removed.
						if(cacheProp.getClustered()!= null && cacheProp.getClustered()){
						
							//NotifyType
							modules[0].setValue(cacheName, "NotifyType",
									String.valueOf(clusterProp.getNotifyType()));
						}else{
							//非集群缓存, 需要删除NotifyType
							modules[0].deleteValue(cacheName, "NotifyType");
						}
						
						if (clusterProp.getClusterName() != null) {
							modules[0].setValue(cacheName, "ClusterName",
									clusterProp.getClusterName());
						} else {
							modules[0].deleteValue(cacheName, "ClusterName");
						}
						if (clusterProp.getMcastAddr() != null) {
							modules[0].setValue(cacheName, "McastAddr",
									clusterProp.getMcastAddr());
						} else {
							modules[0].deleteValue(cacheName, "McastAddr");
						}
						// A port of 0 is treated as unset and deletes the key.
						if (clusterProp.getMcastPort() != 0) {
							modules[0].setValue(cacheName, "McastPort",
									String.valueOf(clusterProp.getMcastPort()));
						} else {
							modules[0].deleteValue(cacheName, "McastPort");
						}
						//删除绑定地址和端口配置
						int i = 0;
						if (modules.length > 1) {
							i = 1;
						}
						modules[i].deleteValue(cacheName, "BindAddr");
						modules[i].deleteValue(cacheName, "BindPort");
					}
					if (cacheProp.getIsolationLevel() != null) {
						modules[0].setValue(cacheName, "IsolationLevel",
								cacheProp.getIsolationLevel());
					} else {
						modules[0].deleteValue(cacheName, "IsolationLevel");
					}
					Properties otherProp = cacheProp.getOtherProperties();
					if (otherProp != null) {
						for (Map.Entry<Object, Object> entry : otherProp
								.entrySet()) {
							// The operation-status marker is skipped so it is not saved as a
							// setting. Each key and value is cast to String, so any non-String
							// entry throws ClassCastException.
							if (entry.getKey().equals(CacheConstants.CACHE_OPERATION_STATUS_KEYNAME)) {
								continue;
							}
							modules[0].setValue(cacheName, (String)entry.getKey(), (String)entry.getValue());
						}
					}
				}
				moduleCacheNames.remove(cacheName);
			}
			// Deletion runs over every module, not only modules[0], so a removed cache leaves no
			// group behind in any of them.
			for (String cacheName : moduleCacheNames) {
				for (Configuration.Module module : modules) {
					module.deleteGroup(cacheName);
				}
			}
		}
	}
	
	/**
	 * Entries without a status marker are skipped. DELETE unloads the property and destroys the
	 * cache. UPDATE destroys the live cache and re-registers the property. ADD only registers. Any
	 * other status value is ignored. getOtherProperties() must be non-null for every entry.
	 */
	public void toLoad(CacheConfigModel model) {
		//缓存配置
		if (model == null) {
			return;
		}
		for (String cacheName : model.keySet()) {
			CacheProperty cacheProp = model.getCacheProperty(cacheName);
			Object opStatusValue = cacheProp.getOtherProperties().get(CacheConstants.CACHE_OPERATION_STATUS_KEYNAME);
			if (opStatusValue == null) {
				continue;
			}
			String opStatus = (String)opStatusValue;
			if (opStatus.equals(CacheConstants.CACHE_OPERATION_STATUS_DELETE)) {
				CacheConfigParser.getInstance().unload(
						cacheProp.getCacheName());
				CacheFactory.getInstance().destroyCache(cacheProp.getCacheName());
			} else if (opStatus.equals(CacheConstants.CACHE_OPERATION_STATUS_UPDATE)) {
				CacheFactory.getInstance().destroyCache(cacheProp.getCacheName());
				// The marker is removed from the model's own property before registration, so the
				// registered property no longer carries it and a later toLoad skips this entry.
				cacheProp.getOtherProperties().remove(CacheConstants.CACHE_OPERATION_STATUS_KEYNAME);
				CacheConfigParser.getInstance().putCacheProperty(
						cacheProp.getCacheName(), cacheProp);
			} else if (opStatus.equals(CacheConstants.CACHE_OPERATION_STATUS_ADD)) {
				cacheProp.getOtherProperties().remove(CacheConstants.CACHE_OPERATION_STATUS_KEYNAME);
				CacheConfigParser.getInstance().putCacheProperty(
						cacheProp.getCacheName(), cacheProp);
			}
		}
	}

	/**
	 * Nothing is done on unload. Caches are torn down in stop instead.
	 */
	@Override
	public void toUnload() {
		
	}

	/**
	 * The parser is cleared before the loop, so after start it holds exactly the model's entries.
	 * The result of CacheFactory.getInstance() is discarded, so the call is made only to have the
	 * factory instance exist once the properties are registered. A null model leaves both the
	 * parser and the factory untouched.
	 */
	public void start(CacheConfigModel model) {
		if (model != null) {
			CacheConfigParser.getInstance().setAppCacheConfigHandler(this);
			CacheConfigParser.getInstance().unload();
			for (String cacheName : model.keySet()) {
				CacheConfigParser.getInstance().putCacheProperty(cacheName, model.getCacheProperty(cacheName));
			}
			CacheFactory.getInstance();
			// MBean服务起来时从模型中获取缓存配置信息
		}
	}

	/**
	 * The model argument is not used. The no-argument destroyCache is called even when the model
	 * is null.
	 */
	public void stop(CacheConfigModel model) {
		// MBean服务停止时需要停止缓存管理器
		CacheFactory.getInstance().destroyCache();
	}

}
