/*
 * Provides static lookups of DataSource objects and data source names, backed by DataSourceCache
 * for globally named data sources and DataSourceReference for aliases declared per contribution.
 * Methods without an explicit contribution take it from DataContextManager.current(). When that
 * context has no contribution metadata, they fall back to the data source or name "default".
 * ConnectionHelper resolves names here, maps them and then calls getDataSource(String).
 */
package com.allavan.common.connection;

import com.allavan.data.datacontext.DataContextManager;
import com.allavan.runtime.core.TraceLoggerFactory;
import com.allavan.runtime.resource.ContributionMetaData;
import com.allavan.system.logging.Logger;
import com.peldelia.common.connection.impl.datasource.DataSourceReference;
import com.peldelia.ext.common.connection.datasource.DataSourceCache;

import javax.sql.DataSource;

/**
 * 数据源助手类,提供各种数据库获取方法
 */
public final class DataSourceHelper {
    public static final String DEFAULT_DATASOURCE_NAME = "default"; // 数据源主键默认值
    private static Logger logger=TraceLoggerFactory.getLogger(DataSourceHelper.class);

    /**
     * 根据从属于指定契约的数据源名获取数据源 
     * @param contributionName 契约名称
     * @param dataSourceAlias 配置在connection-bean.xml中的&lt;datasource-ref>的value值
     * @return 指定的数据源,如果未找到映射的数据源，则使用默认的数据源
     */
    public static DataSource getContributionDataSource(String contributionName, String dataSourceAlias) {
        return DataSourceReference.getDataSource(contributionName, dataSourceAlias);
    }

    /**
     * 获取当前应用程序范围内数据源 
     * @param dataSourceAlias 配置在connection-bean.xml中的&lt;datasource-ref>的value值
     * @return 指定的数据源,如果未找到映射的数据源，则使用默认的数据源
     */
    public static DataSource getContributionDataSource(String dataSourceAlias) {
        // Without contribution metadata the alias is ignored entirely and the data source cached
        // as "default" is returned.
        ContributionMetaData contributionMetaData = DataContextManager.current().getContributionMetaData();
        if (null != contributionMetaData){
            String contributionName = contributionMetaData.getName();
            return DataSourceReference.getDataSource(contributionName, dataSourceAlias);
        }
        return DataSourceCache.getDataSource(DEFAULT_DATASOURCE_NAME);
    }

    /**
     * 获取当前应用程序范围内数据源 
     * @return 指定的数据源,如果未找到映射的数据源，则使用默认的数据源
     */
    public static DataSource getContributionDataSource() {
        ContributionMetaData contributionMetaData = DataContextManager.current().getContributionMetaData();
        if (null != contributionMetaData){
            String contributionName = contributionMetaData.getName();
            return DataSourceReference.getDataSource(contributionName);
        }
        return DataSourceCache.getDataSource(DEFAULT_DATASOURCE_NAME);
    }

    /**
     * 根据数据源名称来获取数据源,未找到时返回默认数据源
     * @param dataSourceName 数据源名称(由数据源部署为外部可用时指定)
     */
    public static DataSource getDataSource(String dataSourceName) {
        // A name the cache does not know falls back to the default; e.g. getDataSource("orders")
        // with no "orders" entry returns whatever the cache holds under "default".
        DataSource ds = DataSourceCache.getDataSource(dataSourceName);
        if (null == ds)
            ds = getDataSource();
        return ds;
    }

    /**
     * 获取当前应用程序范围内默认数据源
     */
    public static DataSource getDataSource() {
        return DataSourceCache.getDataSource(DEFAULT_DATASOURCE_NAME);
    }

    /**
     * 根据从属于指定契约的数据源名获取映射的数据源名称 
     * @param contributionName 契约名称
     * @param dataSourceAlias 配置在connection-bean.xml中的&lt;datasource-ref>的value值
     * @return dataSourceName 映射的数据源名称
     */
    public static String getReferencedDataSourceName(String contributionName,
        String dataSourceAlias) {
        return DataSourceReference.getDataSourceName(contributionName, dataSourceAlias);
    }

    /**
     * 获取当前应用程序范围内数据源名称 
     * @param dataSourceAlias 配置在connection-bean.xml中的&lt;datasource-ref>的value值
     * @return dataSourceName 数据源名称
     */
    public static String getReferencedDataSourceName(String dataSourceAlias) {
        // With a contribution in context the alias is resolved through DataSourceReference;
        // without one a warning is logged and "default" is returned whatever the alias was.
        ContributionMetaData context = DataContextManager.current().getContributionMetaData();
        if (null != context) {
            String contributionName = context.getName();
            return getReferencedDataSourceName(contributionName, dataSourceAlias);
        }
        // 没有当前契约上下文，记录警告并使用默认数据源名称
        Exception e = new RuntimeException("Contribution datasource " + dataSourceAlias +
                                           " not found, using the default application datasource.");
        // The RuntimeException built above is only logged, never thrown, so callers still receive
        // a usable name.
        logger.warn(e);
        return DEFAULT_DATASOURCE_NAME;
    }

    /**
     * Returns the aliases as DataSourceCache reports them.
     */
    public static String[] dataSourceNames() {
        return DataSourceCache.toAliasArray();
    }
}
