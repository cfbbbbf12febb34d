/*
 * Creates and drops the Quartz scheduler tables in a named data source. Both entry points get a
 * connection through checkDatasource and probe for the tables by selecting from the prefixed LOCKS
 * table. They copy a table-definition resource found beside this class, plus an init-data SQL
 * resource when creating, into temporary files in the working directory, replacing the prefix
 * token. Those files go to a DAS class called by reflection, using names from ReflectionConstant.
 * The temporary files are deleted and the connection closed in finally blocks. Product name and
 * major version lookups try ConnectionWrapper first and fall back to JDBC metadata.
 */
package com.peldelia.common.schedule.impl;

import com.allavan.common.connection.ConnectionHelper;
import com.allavan.common.transaction.ITransactionManager;
import com.allavan.common.transaction.TransactionManagerFactory;
import com.allavan.system.utility.FilenameUtil;
import com.allavan.system.utility.StringUtil;
import com.peldelia.common.schedule.impl.base.MethodInvokerHelper;
import com.peldelia.ext.common.connection.datasource.DataSourceCache;
import com.peldelia.ext.infra.connection.ConnectionWrapper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.MessageFormat;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

/**
 * Quartz数据库表操作的辅助类
 */
public class QuartzTableHelper {
    
    /**
     * 判断quartz表是否存在于指定用户的指定表空间中
     */
    private static boolean isQuartzTableExisted(Connection conn, String tablePrefix) {
        // MessageFormat fills {0} with the prefix, so "QRTZ_" gives "SELECT 1 FROM QRTZ_LOCKS".
        // Any failure counts as the tables not existing; a query that runs, even with zero rows,
        // counts as existing.
        String checkSql = MessageFormat.format(SELECT_QRTZ_TABLE_SQL, new Object[]{tablePrefix});
        Statement statement = null;
        ResultSet rs = null;
        boolean isInformix = false;
        try {
            statement = conn.createStatement();
            String databaseProductName = getProductName(conn);
            // informix下设置脏读, 简单查询是否有quartz表存在, 避免发生死锁
            if(databaseProductName.toLowerCase().indexOf("informix") != -1) {
                statement.execute("SET ISOLATION TO DIRTY READ");
                isInformix = true;
            }
            // The result set is never read; only whether the query executes matters.
            rs = statement.executeQuery(checkSql);
        } catch(Throwable t) {
            return false;
        } finally {
            if(isInformix) {
                // informix下恢复隔离级别
                try {                    
                    statement.execute("SET ISOLATION TO CURSOR STABILITY RETAIN UPDATE LOCKS");
                } catch (SQLException ignore) {}
            }
            try {
                if(rs != null) {
                    rs.close();
                }
            } catch (Throwable ignore) {} 
            
            try {
                if(statement != null) {
                    statement.close();
                }
            } catch (Throwable ignore) {}
        }
        
        return true;
    }
    
    /**
     * Prepended to file names in getCurrentDirURL to locate the table resources on the class path.
     */
    private static final String   CURRENT_PATH               = FilenameUtil.getPackagePath(QuartzTableHelper.class);
    private static final String   SELECT_QRTZ_TABLE_SQL      = "SELECT 1 FROM {0}LOCKS";
    /**
     * Placeholder replaced by the caller's table prefix in both resource files.
     */
    private static final String   QRTZ_TABLE_PREFIX_TOKEN    = "@PREFIX_TOKEN@";
    private static final String   QRTZ_TABLE_FILE_NAME = "quartz_table.hbm";
    private static final String   QRTZ_TABLE_INIT_DATA_FILE_NAME = "quartz_table_init_data.sql";

    
    /**
     * 获得当前路径下文件的URL
     */
    private static URL getCurrentDirURL(String fileName) {
        // ClassLoader.getResource returns null when the resource is not found.
        // createAndReplaceFile then fails on openStream.
        return QuartzTableHelper.class.getClassLoader().getResource(CURRENT_PATH + fileName);
    }
    
    /**
     * 将原资源拷贝成新文件, 并把其中的标记替换成有意义的内容
     */
    private static void createAndReplaceFile(URL urlOld, File fileNew, 
            String token, String replace) throws IOException {
            
        InputStream in = null;
        OutputStream out = null;
        try {
            in = urlOld.openStream();
            out = new FileOutputStream(fileNew);
            // The whole resource is read into memory with the platform default charset. replaceAll
            // treats the token as a regular expression and the prefix as a replacement pattern, so
            // a prefix containing "$" or "\" is not copied literally.
            String old = IOUtils.toString(in);
            old = old.replaceAll(token, replace);
            IOUtils.write(old, out);
            out.flush();            
        } finally {
            try {
                if(out != null) {
                    // The output stream is closed before the input, and close failures are ignored
                    // so neither blocks the other.
                    out.close();
                }
            } catch (Exception ignore) {}
            
            try {
                if(in != null) {
                    in.close();
                }
            } catch (Exception ignore) {}
        }

    }
    
    /**
     * <pre>
     * 获得某数据源连接数据库的产品名称
     * 通过调用ConnectionWrapper的getDatabaseProductName方法获得；
     * 如果失败，就通过调用DatabaseMetaData的getDatabaseProductName方法获得；
     * </pre>
     * 
     * @param conn 数据库连接对象
     * @return 返回该数据库连接数据库的产品名称
     * @throws SQLException if a database error occurs
     */
    public static String getProductName(Connection conn) throws SQLException {
        try {
            // A connection that is not a ConnectionWrapper throws ClassCastException here. This,
            // or any failure of the wrapper call, falls through to DatabaseMetaData.
            return ((ConnectionWrapper)conn).getDatabaseProductName();
        } catch (Exception e) {
            return conn.getMetaData().getDatabaseProductName();
        }
    }


    /**
     * <pre>
     * Retrieves the major version number of the underlying database. 
     * 通过调用ConnectionWrapper的getDatabaseMajorVersion方法获得；
     * 如果失败，调用的是DatabaseMetaData的getDatabaseMajorVersion方法;
     * </pre>
     * 
     * @param conn 数据库连接对象
     * @return int that indicates the major version
     * @throws SQLException if a database error occurs
     */
    public static int getMajorVersion(Connection conn) throws SQLException {           
        try {
            return ((ConnectionWrapper)conn).getDatabaseMajorVersion();
        } catch (Exception e) {
            return conn.getMetaData().getDatabaseMajorVersion();
        }
    }
    
    /**
     * 检查连接池中是否存在对应的datasource, 并从连接池返回连接
     * 
     * @param datasourceName datasource的名称
     * @return connection returns a Connection
     * @throws SQLException if a database error occurs
     */
    public static Connection checkDatasource(String datasourceName) throws SQLException{
        // A null or blank name raises NullPointerException, and a name missing from
        // DataSourceCache raises IllegalArgumentException, both before a connection is requested.
        if(StringUtil.isNullOrBlank(datasourceName)) {
            throw new NullPointerException("DatasourceName is null");
        }
        if(DataSourceCache.getDataSource(datasourceName) == null) {
            throw new IllegalArgumentException(StringUtil.concat(
                    "DatasourceName[", datasourceName, "] is not exist!"));
        }
        
        return ConnectionHelper.getConnection(datasourceName);
    }
    
    /**
     * 创建quartz的表和相应的索引
     * 
     * @param datasourceName datasource的名称
     * @param tablePrefix 要创建表的表名前缀 
     * @throws Throwable 异常
     */
    public static void createQuartzTable(String datasourceName, String tablePrefix) throws Throwable {
        
        // When a transaction manager exists, a transaction is begun here and committed in the
        // outer finally, even when table creation throws. The original exception still propagates
        // unless commit itself throws.
        ITransactionManager txManager = TransactionManagerFactory.getTransactionManager();
        if(txManager != null) {
            txManager.begin(new int[]{4});
        }
        
        Connection conn = null;
        // The auto-commit setting read after connecting is set back on the connection in the outer
        // finally before it is closed.
        boolean autoCommit = false;
        try {
            
            conn = checkDatasource(datasourceName);
            
            autoCommit = conn.getAutoCommit();
            
            // 先判断指定的用户下, 该表是否存在
            if(isQuartzTableExisted(conn, tablePrefix)) {
                // 如果指定的用户下, 该表已存在, 则不进行后继的操作
                return;
            }
            
            // 取得表定义文件的URL
            URL createTableUrl = getCurrentDirURL(QRTZ_TABLE_FILE_NAME);
            
            // 取得创建表定义文件
            File tempCreateFile = new File("quartz_table_tmp" + System.currentTimeMillis() + ".hbm");
            
            // 取得初始化数据文件的URL
            URL initDataUrl = getCurrentDirURL(QRTZ_TABLE_INIT_DATA_FILE_NAME);
            
            // 取得初始化数据文件
            File tempInitDataFile = new File("quartz_table_init_data_tmp" + System.currentTimeMillis() + ".sql");
            
            // Temporary names carry the current millis and live in the working directory.
            // createNewFile's result is ignored because FileOutputStream overwrites any existing
            // file.
            try {
                tempCreateFile.createNewFile();
                tempInitDataFile.createNewFile();

                // 将表定义文件中标记替换为有意义的名称内容
                createAndReplaceFile(createTableUrl, tempCreateFile, QRTZ_TABLE_PREFIX_TOKEN, tablePrefix);
                // The reflective createTables call receives the definition file's URL array, the
                // connection, true, and the init-data file's absolute path; both files have the
                // prefix substituted.
                createAndReplaceFile(initDataUrl, tempInitDataFile, QRTZ_TABLE_PREFIX_TOKEN, tablePrefix);
                
                // 创建表和索引, 并进行初始化
                MethodInvokerHelper.invoke(ReflectionConstant.DAS_MANAGER_CLASS, ReflectionConstant.CREATE_TABLE_METHOD_NAME,
                        new Object[]{new URL[]{tempCreateFile.toURL()}, conn, true, tempInitDataFile.getAbsolutePath()});
                
            } finally {
                // Both temporary files are deleted whether creation succeeded or not; deletion
                // errors are ignored.
                try {
                    FileUtils.forceDelete(tempInitDataFile);
                } catch (Exception ingore) {}
                
                try {
                    FileUtils.forceDelete(tempCreateFile);
                } catch (Exception ingore) {}
            }
        } finally {
            if(conn != null) {
                try {
                    conn.setAutoCommit(autoCommit);
                } catch (Exception ignore) {}
            }
            
            try {
                if(conn != null) {
                    conn.close();
                }
            } catch (Exception ignore) {}
            
            if(txManager != null) {
                txManager.commit();
            }
        }
    }

    /**
     * 删除Quartz在数据库中的相关表.<br>
     * 
     * @param datasourceName datasource的名称
     * @param tablePrefix 表的前缀
     * @throws Throwable the throwable
     */
    public static void dropQuratzTable(String datasourceName, String tablePrefix)
            throws Throwable {
        // Unlike createQuartzTable, a null or blank name returns quietly here. This method begins
        // no transaction and does not restore auto-commit.
        if (datasourceName == null || datasourceName.trim().length() == 0) {
            return;
        }
        
        
        Connection conn = null;
        try {
            conn = checkDatasource(datasourceName);

            
            // 先判断指定的用户下, 该表是否存在
            if(!isQuartzTableExisted(conn, tablePrefix)) {
                // 如果指定的用户下, 该表不存在, 则不进行后继的操作
                return;
            }
            
            // 取得表定义文件的URL
            URL dropTableUrl = getCurrentDirURL(QRTZ_TABLE_FILE_NAME);
            
            // 取得删除表定义文件
            File tempDropFile = new File("quartz_table_tmp" + System.currentTimeMillis() + ".hbm");
            
            try {
                // Only the definition file is needed. Its prefixed copy's URL and the connection
                // are passed to the HBM helper's dropTables method.
                tempDropFile.createNewFile();

                // 将表定义文件中标记替换为有意义的名称内容
                createAndReplaceFile(dropTableUrl, tempDropFile, QRTZ_TABLE_PREFIX_TOKEN, tablePrefix);
                
                // 删除表
                MethodInvokerHelper.invoke(ReflectionConstant.HBM_HELPER_CLASS,
                        ReflectionConstant.DROP_TABLE_METHOD_NAME, new Object[] {
                                new URL[] { tempDropFile.toURL() }, conn });
                
            } finally {
                try {
                    // The temporary file is deleted even when dropping fails.
                    FileUtils.forceDelete(tempDropFile);
                } catch (Exception ingore) {}
            }
            
        } finally {  
            try {
                if(conn != null) {
                    conn.close();
                }
            } catch (Exception ignore) {}
            
        }
    }    
}
