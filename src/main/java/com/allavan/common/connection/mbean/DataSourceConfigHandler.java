/*
 * Maps the groups of the first matched configuration module to named data sources and keeps them
 * in DataSourceCache. toModel and toModule convert between groups and the model's map from name to
 * settings. toLoad clears the cache and then builds each data source in the model, either by JNDI
 * lookup or as a c3p0 pool. toUnload only clears the cache. Applying a model therefore replaces
 * the whole set of data sources.
 */
package com.allavan.common.connection.mbean;

import com.allavan.common.config.mbean.AbstractConfigurationHandler;
import com.allavan.infra.config.Configuration;
import com.allavan.runtime.core.TraceLoggerFactory;
import com.allavan.system.logging.Logger;
import com.allavan.system.utility.CryptoUtil;
import com.allavan.system.utility.StringUtil;
import com.mchange.v2.c3p0.ComboPooledDataSource;
import com.peldelia.ext.common.connection.datasource.DataSourceCache;

import java.sql.SQLException;
import java.util.Map;

import javax.naming.InitialContext;
import javax.sql.DataSource;

/**
 * 数据源配置：每个组是一个数据源，组名为数据源名；有Jndi-Name时从JNDI查找，否则按Jdbc-Driver、Url、
 * User、Password建c3p0连接池。应用（启动）时建立并登记到DataSourceCache，卸载（停止）时关闭。
 */
public class DataSourceConfigHandler extends AbstractConfigurationHandler<DataSourceConfigModel> {

    private static Logger logger = TraceLoggerFactory.getLogger(DataSourceConfigHandler.class);

    private static final String PASSWORD_PREFIX = "{3DES}";

    public DataSourceConfigHandler(Configuration[] configs) {
        super(configs);
    }

    public DataSourceConfigHandler(String[] fileLoactions) {
        super(fileLoactions);
    }

    /**
     * Reads only the first module, so at least one matching module must exist or the indexing
     * throws. Each group name becomes a data source name, and the group's values become its
     * settings.
     */
    @Override
    public DataSourceConfigModel toModel(Configuration.Module[] modules) {
        DataSourceConfigModel model = new DataSourceConfigModel();
        for (Configuration.Group group : modules[0].getGroups().values()) {
            model.getDataSources().put(group.getName(), group.toMapValues());
        }
        return model;
    }

    /**
     * Deletes every existing group first, so data sources dropped from the model also disappear
     * from the file. Each setting is then written as a value in the group named after its data
     * source.
     */
    @Override
    public void toModule(DataSourceConfigModel model, Configuration.Module[] modules) {
        for (String groupName : modules[0].groupNames()) {
            modules[0].deleteGroup(groupName);
        }
        for (Map.Entry<String, Map<String, String>> entry : model.getDataSources().entrySet()) {
            for (Map.Entry<String, String> value : entry.getValue().entrySet()) {
                modules[0].setValue(entry.getKey(), value.getKey(), value.getValue());
            }
        }
    }

    /**
     * 关闭已有的数据源，再按模型建立；建立不了的数据源记录日志后跳过。
     */
    @Override
    public void toLoad(DataSourceConfigModel model) {
        // Clearing first means data sources left out of the new model are gone afterwards.
        toUnload();
        for (Map.Entry<String, Map<String, String>> entry : model.getDataSources().entrySet()) {
            // Errors are caught per entry, so a data source that fails, for example because its
            // driver class cannot be loaded, is logged and skipped while the rest are still built.
            try {
                DataSourceCache.putDataSource(entry.getKey(), createDataSource(entry.getValue()));
            } catch (Exception e) {
                logger.error("[dataSource={0}] cannot create!", new Object[] { entry.getKey() }, e);
            }
        }
    }

    @Override
    public void toUnload() {
        try {
            // A SQLException from clearing is only logged, so toLoad still goes on to build the
            // new set.
            DataSourceCache.clear();
        } catch (SQLException e) {
            logger.error(e);
        }
    }

    private static DataSource createDataSource(Map<String, String> config) throws Exception {
        String jndiName = config.get("Jndi-Name");
        // A non-blank Jndi-Name takes precedence, and the pool keys are then ignored.
        if (StringUtil.isNotNullAndBlank(jndiName)) {
            return (DataSource) new InitialContext().lookup(jndiName);
        }
        ComboPooledDataSource pool = new ComboPooledDataSource();
        pool.setDriverClass(config.get("Jdbc-Driver"));
        pool.setJdbcUrl(config.get("Url"));
        pool.setUser(config.get("User"));
        String password = config.get("Password");
        // Only values starting with PASSWORD_PREFIX are decrypted, with the prefix removed first:
        // the prefix followed by X passes just X to CryptoUtil.decrypt. Any other value, null
        // included, reaches the pool as written.
        if (StringUtil.isNotEmpty(password) && password.startsWith(PASSWORD_PREFIX)) {
            password = CryptoUtil.decrypt(password.substring(PASSWORD_PREFIX.length()));
        }
        pool.setPassword(password);
        return pool;
    }
}
