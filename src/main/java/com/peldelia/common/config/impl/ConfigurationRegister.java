/*
 * Keeps a process-wide registry of Configuration objects keyed by string IDs: fixed IDs for
 * system, user and locale configuration, and prefixed IDs for each contribution. The registe*
 * methods load a configuration by name through Configuration.initConfiguration and store it only
 * when that call returns non-null, so a failed load leaves any earlier entry under that ID in
 * place. The unRegiste* methods remove entries by the same keys, and getConfiguration and keySet
 * read the shared map.
 */
package com.peldelia.common.config.impl;

import com.allavan.infra.config.Configuration;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class ConfigurationRegister {
    public static final String SYSTEM_CONFIG_ID = "APP:SYSTEM"; // 系统
    public static final String USER_CONFIG_ID = "APP:USER"; // 用户
    public static final String USER_LOCAL_CONFIG_ID = "APP:LOCAL"; // 本地化
    /**
     * Contribution keys are this prefix plus the contribution name, so a contribution named
     * "report" is stored under "CONTRIBUTION:report"; registration and removal must build the key
     * the same way to match.
     */
    public static final String CONTRIBUTION_CONFIG_ID_PREFIX = "CONTRIBUTION:"; // 模块化构件
    /**
     * Shared by every static method; a ConcurrentHashMap allows concurrent access but rejects null
     * keys and values with a NullPointerException.
     */
    private static Map<String, Configuration> configurationCache = new ConcurrentHashMap<String, Configuration> ();

    /**
     * Unlike the registe* methods, this stores the given object directly under any ID with no null
     * check, replacing whatever was registered there before.
     */
    public static void register(String configID, Configuration config){
    	configurationCache.put(configID, config);
    }
    
    /**
     * 注册系统配置文件
     * @param sysConfigName 系统配置文件名称
     */
    public static void registeSystemConfig(String sysConfigName) {
    	Configuration configuration = Configuration.initConfiguration(sysConfigName);
    	if(null != configuration){
    		configurationCache.put(SYSTEM_CONFIG_ID, configuration);
    	}
    }

    /**
     * 注册用户配置文件
     * @param userConfigName 用户配置文件名称
     */
    public static void registeUserConfig(String userConfigName) {
    	Configuration configuration = Configuration.initConfiguration(userConfigName);
    	if(null != configuration){
    		configurationCache.put(USER_CONFIG_ID, configuration);
    	}
    }
    
    /**
     * 注册用户本地化配置文件
     * @param localeConfigName 本地化配置文件名称
     */
    public static void registeUserLocalConfig(String localeConfigName) {
    	Configuration configuration = Configuration.initConfiguration(localeConfigName);
    	if(null != configuration){
    		configurationCache.put(USER_LOCAL_CONFIG_ID, configuration);
    	}
    }

    /**
     * 注册模块化构件配置文件
     * @param contributionName 模块化构件名称
     * @param contirbuitonConfigName 模块化构件配置文件名称
     */
    public static void registeContributionConfig(String contributionName, String contirbuitonConfigName) {
    	Configuration configuration = Configuration.initConfiguration(contirbuitonConfigName);
    	if(null != configuration){
    		configurationCache.put(CONTRIBUTION_CONFIG_ID_PREFIX + contributionName, configuration);
    	}
    }

    /**
     * 取消注册系统配置文件
     */
    public static void unRegisteSystemConfig() {
    	configurationCache.remove(SYSTEM_CONFIG_ID);
    }

    /**
     * 取消注册用户配置文件
     */
    public static void unRegisteUserConfig() {
    	configurationCache.remove(USER_CONFIG_ID);
    }

    /**
     * 取消注册用户本地化配置文件
     */
    public static void unRegisteUserLocalConfig() {
    	configurationCache.remove(USER_LOCAL_CONFIG_ID);
    }

    /**
     * 取消注册模块化构件配置文件
     * @param contribution 模块化构件名称
     */
    public static void unRegisteContributionConfig(String contribution) {
    	configurationCache.remove(CONTRIBUTION_CONFIG_ID_PREFIX + contribution);
    }

    /**
     * 传入 configID 得到指定 Configuration ,如果找不到就返回null
     */
    public static Configuration getConfiguration(String configID) {
    	// ConcurrentHashMap.get throws NullPointerException for a null ID rather than returning
    	// null.
    	return configurationCache.get(configID);
    }
    
    /**
     * 取得所有已注册的配置文件标识
     * @return Set<String>
     */
    public static Set<String> keySet() {
    	// Returns the map's live key view, so it reflects later registrations and removals, and
    	// removing a key through it removes that configuration.
    	return configurationCache.keySet();
    }

    
}
