/*
 * Serializable model mapping each data source name to its map of settings.
 */
package com.allavan.common.connection.mbean;

import com.allavan.common.config.mbean.IConfigModel;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 数据源配置模型：数据源名到其配置项（Jdbc-Driver、Url、User、Password，或Jndi-Name）。
 */
public class DataSourceConfigModel implements IConfigModel {

    private static final long serialVersionUID = -2671906253380874127L;

    /**
     * Insertion-ordered, so data sources are built and written back in the order they were added.
     * The getter returns this live map, which toModel fills directly.
     */
    private Map<String, Map<String, String>> dataSources = new LinkedHashMap<String, Map<String, String>>();

    public Map<String, Map<String, String>> getDataSources() {
        return dataSources;
    }
}
