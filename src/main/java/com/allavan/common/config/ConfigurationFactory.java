/*
 * Static access point that fetches Configuration objects from ConfigurationRegister by ID. Three
 * fixed IDs give the system, user and user-local configurations, and a contribution configuration
 * uses an ID built from a prefix plus a name. A scan of all registered IDs gathers every
 * contribution configuration.
 */
package com.allavan.common.config;

import com.allavan.infra.config.Configuration;
import com.peldelia.common.config.impl.ConfigurationRegister;

import java.util.HashSet;
import java.util.Set;

/**
 * Configuration的获取工厂类
 */
public final class ConfigurationFactory {
    private ConfigurationFactory() {
    }

    /**
     * 返回系统级的配置
     * 
     * @return Configuration
     */
    public static Configuration getSystemConfiguration() {
        return ConfigurationRegister.getConfiguration(ConfigurationRegister.SYSTEM_CONFIG_ID);
    }

    /**
     * 返回通用（或称之公共）的配置，
     * 
     * @return Configuration
     */
    public static Configuration getUserConfiguration() {
        return ConfigurationRegister.getConfiguration(ConfigurationRegister.USER_CONFIG_ID);
    }

    /**
     * 返回本地（或称之个性）的配置。
     * 
     * @return Configuration
     */
    public static Configuration getUserLocalConfiguration() {
        return ConfigurationRegister.getConfiguration(ConfigurationRegister.USER_LOCAL_CONFIG_ID);
    }

    /**
     * 返回CAFE扩展点的配置。
     * 
     * @param contributionName
     * @return Configuration
     */
    public static Configuration getContributionConfiguration(String contributionName) {
        // The ID is the prefix followed by the name as given, so a null name becomes the text
        // "null" appended to the prefix.
        return ConfigurationRegister.getConfiguration(ConfigurationRegister.CONTRIBUTION_CONFIG_ID_PREFIX + contributionName);
    }

    /**
     * 返回所有CAFE扩展点的配置。
     * 
     * @return Configuration[]
     */
    public static Configuration[] getContributionConfigurations() {
        // A HashSet drops duplicates by equals, and the array order follows hash iteration rather
        // than registration order.
        Set<Configuration> configs = new HashSet<Configuration>();
        for (String configID : ConfigurationRegister.keySet()) {
            if (configID.startsWith(ConfigurationRegister.CONTRIBUTION_CONFIG_ID_PREFIX)) {
                configs.add(ConfigurationRegister.getConfiguration(configID));
            }
        }
        // When no registered ID carries the contribution prefix, the result is an empty array, not
        // null.
        return configs.toArray(new Configuration[0]);
    }

}
