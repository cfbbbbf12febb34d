/*
 * Hands out JDBC connections by data source name. Each public method first settles on a name and
 * passes it through a pluggable IDataSourceRefMapping. It then looks up the DataSource through
 * DataSourceHelper and hands the name and data source to the inherited doInGetConnection. The
 * mapping is chosen once, at class load, from the first line of the classpath resource
 * META-INF/com.allavan.conn.refmapping. The identity EmptyRefMapping stays when that resource is
 * absent or empty, names an unsuitable class, or fails to load.
 */
package com.allavan.common.connection;

import com.allavan.runtime.core.TraceLoggerFactory;
import com.allavan.system.logging.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.sql.Connection;

import javax.sql.DataSource;

public class ConnectionHelper extends SimpleConnectionHelper{
    
    private static final Logger logger = TraceLoggerFactory.getLogger(ConnectionHelper.class);

    /**
     * Shared by every lookup in this class and replaced at most once, by the static block below.
     */
    private static IDataSourceRefMapping mapper = new EmptyRefMapping(); 
    
    static{
        BufferedReader reader = null;
        // Any Throwable here, such as a missing class or a failing constructor, is printed and
        // swallowed, so class loading still succeeds with the identity mapping.
        try{
            //find com.allavan.conn.refmapping from classpath
            URL conf = ConnectionHelper.class.getClassLoader().getResource("META-INF/com.allavan.conn.refmapping");
            if(null != conf){
                reader = new BufferedReader(new InputStreamReader(conf.openStream()));
                String clazzName = reader.readLine();
                if(null != clazzName){
                    Class<?> clazz = Class.forName(clazzName);
                    // A class that does not implement IDataSourceRefMapping is skipped without
                    // notice, keeping the identity mapping.
                    if(IDataSourceRefMapping.class.isAssignableFrom(clazz)){
                        mapper = (IDataSourceRefMapping)clazz.newInstance();
                    }
                }
            }
        }catch (Throwable e) {
            //ignore error
            e.printStackTrace();
        }finally{
            if(null != reader){
                try {
                    reader.close();
                } catch (IOException e) {
                    //ignore error
                }
            }
        }
    }
    
    /**
     * 根据数据源名获取数据库连接
     * 
     * @param dataSourceName
     *            数据源名
     * @return 数据库连接
     */
    @Deprecated
    public static Connection getConnection(String dataSourceName){
        String _dsName = mapper.mapping(dataSourceName);
        DataSource dataSource = DataSourceHelper.getDataSource(_dsName);
        return doInGetConnection(_dsName,dataSource);
    }
    
    /**
     * 获取默认数据源的数据库连接
     */
    @Deprecated
    public static Connection getConnection() {
        String _dsName = mapper.mapping(DataSourceHelper.DEFAULT_DATASOURCE_NAME);
        DataSource dataSource = DataSourceHelper.getDataSource(_dsName);
        return doInGetConnection(_dsName,dataSource);
    }
    
    /**
     * 根据从属于指定契约的数据源名获取数据库连接 
     * @param contributionName 契约名称
     * @param dataSourceAlias 配置在connection-bean.xml中的&lt;datasource-ref>的value值
     * @return 指定的数据源所映射的数据连接,如果未找到映射的数据源，则使用默认的数据源创建连接
     */
    public static Connection getContributionConnection(String contributionName, String dataSourceAlias) {
        String dataSourceName = DataSourceHelper.getReferencedDataSourceName(contributionName, dataSourceAlias);
        String _dsName = mapper.mapping(dataSourceName);
        DataSource dataSource = DataSourceHelper.getDataSource(_dsName);
        // The data source is looked up by the mapped name, but doInGetConnection receives the name
        // from before the mapping; getConnection passes the mapped one instead.
        return doInGetConnection(dataSourceName,dataSource);
    }
    
    /**
     * 根据从属于当前契约的数据源名获取数据库连接 
     * @param dataSourceAlias 配置在connection-bean.xml中的&lt;datasource-ref>的value值
     * @return 指定的数据源所映射的数据连接,如果未找到映射的数据源，则使用默认的数据源创建连接
     */
    public static Connection getCurrentContributionConnection(String dataSourceAlias) {
        String dataSourceName = DataSourceHelper.getReferencedDataSourceName(dataSourceAlias);
        String _dsName = mapper.mapping(dataSourceName);
        DataSource dataSource = DataSourceHelper.getDataSource(_dsName);
        return doInGetConnection(dataSourceName,dataSource);
    }
    
    /**
     * Rewrites a data source name before lookup. Implementations need an accessible no-argument
     * constructor because the static block creates them with newInstance.
     */
    public interface IDataSourceRefMapping{
        String mapping(String dsName);
    }
    
    static class EmptyRefMapping implements IDataSourceRefMapping{

        @Override
        public String mapping(String dsName) {
            return dsName;
        }
        
    }
}
