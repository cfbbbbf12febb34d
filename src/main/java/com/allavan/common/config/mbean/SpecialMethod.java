/*
 * Management bean offering environment checks: whether classes, SDO types, files or URLs can be
 * reached, whether the running application matches expected settings, and whether database
 * settings work. Database checks go through a JDBC Driver or a JNDI DataSource, run an optional
 * SELECT, then create and drop a scratch table and apply the isolation level, returning one of the
 * integer codes declared below. The public validate methods turn any escaping exception into
 * UNKNOWN_ERROR. Loaders built for driver jar lists are kept in a static cache keyed by the list
 * string.
 */
package com.allavan.common.config.mbean;

import com.allavan.internal.system.ServerTypeAwareManager;
import com.allavan.runtime.core.ApplicationContext;
import com.allavan.runtime.core.TraceLoggerFactory;
import com.allavan.system.ServerContext;
import com.allavan.system.logging.Logger;
import com.allavan.system.utility.ClassUtil;
import com.allavan.system.utility.StringUtil;
import com.peldelia.ext.data.sdo.helper.ExtendedTypeHelper;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.sql.DataSource;

import org.apache.commons.lang.ClassUtils;

/**
 * 此特殊方法，并非是普通的POJO方法，而是需要特殊系统环境支持的方法。 <br>如判断
 * <ul>
 * <li>判断系统环境是否存在属性abc, <br>若abc必须在java中去处理，则需要为java提供一些简单 表达式。
 * <li>如在某些特殊情况下，需要判断 class(eclass_daomodule_memory模块需要loadmode属性)是否存在，
 * 判断class是那个接口(eclass_ejbmodule的实现类)的子类；
 * <li>DB连接配置的验证；适合在某个复杂功能按照进行配置的过程中，需要验证是否配置;
 * </ul>
 * 
 */
public class SpecialMethod implements SpecialMethodMBean {

    private static Logger      logger        = TraceLoggerFactory.getLogger(SpecialMethod.class);
    /**
     * First loader tried by loadClass, before the thread's context loader.
     */
    private static ClassLoader defaultLoader = SpecialMethod.class.getClassLoader();

    /*
     * -------- 常量区 --------
     */

    public static final int VALID                    = 100;

    /**
     * Returned when no class loader can be built from the driver jar list or building it throws.
     */
    public static final int JDBCJAR_ERROR            = -1;

    /**
     * Returned for a blank driver class name or when the driver class cannot be loaded and
     * instantiated.
     */
    public static final int DRIVER_ERROR             = -2;

    /**
     * Returned when the driver gives no connection or connecting or creating a statement throws.
     */
    public static final int USERORPWD_EEROR          = -3;

    /**
     * Returned when the test SQL is not a SELECT or fails to run.
     */
    public static final int TESTSQL_ERROR            = -4;

    /**
     * Returned when creating or dropping the scratch table fails.
     */
    public static final int NO_CREATETABLE_PERMISSION= -5;

    /**
     * Returned when the connection rejects the requested isolation level.
     */
    public static final int ISOLATION_ERROR          = -6;

    /**
     * Returned for a null-free but blank JNDI name.
     */
    public static final int JNDINAME_ERROR           = -7;

    /**
     * Returned when every JNDI lookup attempt yields nothing.
     */
    public static final int JNDINAME_NOT_FOUND       = -8;

    /**
     * DB配置返回的其他未知错误
     */
    public static final int UNKNOWN_ERROR            = -100;
    
    /**
     * Second lookup form tried by getDataSource.
     */
    private static final String JNDI_PREFIX1 = "java:/";
    
    /**
     * Stripped from names in validateJndiConn and tried as the third lookup form in getDataSource.
     */
    private static final String JNDI_PREFIX2 = "java:comp/env/";    
    

    /*
     * -------- 方法区 --------
     */

    /**
     * 判断（user或Libary)Roots中，（分布式）是否存在某个sdo Class，而不适用即将被废弃的，不完善的backward机制。
     * 
     * <pre>
     * 如判断“bo.pub.CLOBTypes”是否存在;
     * </pre>
     * 
     * @param sdoClassName sdo class name;
     * @return 若当前系统能够加载此sdo class，返回<code>true</code>, 否则返回 <code>false</code>;
     */
    public boolean sdoClassPresent(String sdoClassName) {
        try {
            // Any Throwable from the type lookup, errors included, counts as absent.
            return null != ExtendedTypeHelper.eINSTANCE.getType(sdoClassName);
        } catch (Throwable e) {
            return false;
        }
    }

    /**
     * 判断当前系统是否能够加载此class。
     * 
     * @param fullClassName 全限定的class path
     * @return
     */
    public boolean classPresent(String fullClassName) {
        // loadClass returns null only after every loader it tries has thrown.
        if (null != loadClass(fullClassName)) {
            return true;
        }
        return false;
    }

    /**
     * 判断给定的classLoader加载的class，依然强调全限定的class path。
     * 
     * @param classLoader
     * @return
     */
    public boolean classPresent(String fullClassName, ClassLoader classLoader) {
        if (null != loadClass(fullClassName, classLoader)) {
            return true;
        }
        return false;
    }

    /**
     * 判断两个class是否是继承关系，即两个class均能加载。 <br>
     * 如：判断dao的模块Class-> EJBDaoModule，是否为Mendatory BO Class的子类；
     * <ul>
     * <b>注意</b>：在实现此方法后，eclass需要在free计算时验证普通方法的能力；
     * </ul>
     * 
     * @param subFullClassName 子类的名称,dao的模块Class->EJBDaoModule
     * @param parentFullClassName 父类的名称,Mendatory BO Class
     * @return 若<code>subFullClassName</code>能够被
     *         <code>parentFullClassName</code>赋值,返回true
     */
    public boolean classAssignableFrom(String subFullClassName, String parentFullClassName) {
        // Both names go through the default loader chain. A sub class that cannot be loaded
        // short-circuits to false, and the parent result, null included, is left to
        // ClassUtils.isAssignable.
        Class subClass = loadClass(subFullClassName);
        Class parentClass = loadClass(parentFullClassName);

        return subClass != null && ClassUtils.isAssignable(subClass, parentClass);
    }

    /**
     * 注意：判断两个class是否是继承关系，即两个class均能用给定的classLoader加载。如：判断dao的模块Class->
     * EJBDaoModule，是否为Mendatory BO Class的子类；
     * 
     * @param subFullClassName 子类的名称,dao的模块Class->EJBDaoModule
     * @param parentFullClassName 父类的名称,Mendatory BO Class
     * @param classLoader
     * @return 若<code>subFullClassName</code>能够被
     *         <code>parentFullClassName</code>赋值,返回true
     */
    public boolean classAssignableFrom(String subFullClassName, String parentFullClassName, ClassLoader classLoader) {
        Class subClass = loadClass(subFullClassName, classLoader);
        Class parentClass = loadClass(parentFullClassName, classLoader);

        return subClass != null && ClassUtils.isAssignable(subClass, parentClass);
    }

    /**
     * Tries the given loader first and falls back to the default chain only when that attempt
     * throws.
     */
    private static Class loadClass(String fullClassName, ClassLoader classLoader) {
        try {
            return ClassUtil.getClass(classLoader, fullClassName);
        } catch (Throwable e) {
        }
        return loadClass(fullClassName);
    }

    /**
     * The order is this class's own loader, then the current thread's context loader, and null if
     * both throw.
     */
    private static Class loadClass(String fullClassName) {
        try {
            return ClassUtil.getClass(defaultLoader, fullClassName);
        } catch (Throwable e) {
        }
        try {
            return ClassUtil.getClass(Thread.currentThread().getContextClassLoader(), fullClassName);
        } catch (Throwable ignore) {
            return null;
        }
    }

    /**
     * 测试某个表达式代表的文件是否存在
     * 
     * @param fullFilePath
     * @return
     */
    public boolean exists(String fullFilePath) {
        try {
            // A null path makes the File constructor throw NullPointerException, which becomes
            // false.
            return new File(fullFilePath).exists();
        } catch (Exception e) {
            return false;
        }
    }

    public boolean exists(File file) {
        try {
            // A null file throws NullPointerException here, reported as false.
            return file.exists();
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 
     * <b>注意</b>注意:若url（jndi内可使用的协议）不能open，则认为是不存在
     * 
     * @param url
     * @return
     */
    public boolean exists(URL url) {
        InputStream in = null;
        // Existence means the URL can actually be opened. The stream is closed in finally, and
        // close failures are ignored.
        try {
            in = url.openStream();
            return null != in;
        } catch (Exception e) {
            return false;
        } finally {
            if (null != in) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
        }
    }

    public ServerContext serverContext() {
        return ServerContext.getInstance();
    }

    public int validateApplication(String appServerType, String appServerVersion, String appName,
                                   String adminServerIp, int adminServerAdminPort) {
        // Checks run in order and the first match wins: startup mode 1 gives -60, an already known
        // admin server IP gives -80, a different application name gives -90, and a non-blank
        // server type differing ignoring case gives -100. Otherwise the result is VALID.
        if (ServerContext.getInstance().getStartupMode() == 1) {
            // 单机模式
            return -60;
        } else if (ServerContext.getInstance().getAdminServerIP() != null) {
            // 部署已经完毕
			return -80;
		}

		else if (!ApplicationContext.getInstance().getAppName().equals(appName)) {
			// 应用名称不一致
			return -90;
		} else {
			// 服务器版本暂不进行验证
			if (StringUtil.isNotNullAndBlank(appServerType)
					&& !appServerType.equalsIgnoreCase(ServerContext.getInstance().getAppServerType())) {
				// 服务器类型不一致
				return -100;
			}
		}

		return VALID;

	}

	public int validateC3p0DBConfig(String jdbcDriver, String url, String user,
			String password, int transactionIsolation, String testConnSql) {
		int result = UNKNOWN_ERROR;
		try {
			// driverFiles is passed as null, so this path always loads the driver through
			// Class.forName. Any exception is logged and UNKNOWN_ERROR returned.
			result = doValidateC3p0DBConfig(null, jdbcDriver, url, user,
					password, transactionIsolation, testConnSql);
		} catch (Exception e) {
			logger.warn(e);
		}

		return result;
	}

	private static int doValidateC3p0DBConfig(String driverFiles,
			String jdbcDriver, String url, String user, String password,
			int transactionIsolation, String testConnSql) {

		// Steps are to resolve the driver, connect, run the optional SELECT, and then check write
		// privilege and isolation in validateConnection. Each failing step returns its own code.
		if (null == jdbcDriver || jdbcDriver.trim().length() == 0) {
			return DRIVER_ERROR;
		}

		// Null becomes "", so the branch below only has to test for an empty trimmed string.
		driverFiles = null == driverFiles ? "" : driverFiles.trim();

		Driver driver = null;

        if (null == driverFiles || driverFiles.trim().length() == 0) {
            try {
                // Class.forName resolves through this class's defining loader.
                driver = (Driver) Class.forName(jdbcDriver).newInstance();
            } catch (Exception e) {
                logger.warn(e);
            }
            if (null == driver) {
                return DRIVER_ERROR;
            }
        }else{
        	// 从给定的驱动jar文件中加载驱动
        	try {
                // driverFiles is a semicolon-separated list of jar paths, such as "a.jar;b.jar".
                URLClassLoader loader = getURLClassLoader(driverFiles);

                if(loader == null){
                	return JDBCJAR_ERROR;
                }
    			
    			Class driverClass = null;
    			try {
    				driverClass = loader.loadClass(jdbcDriver);
    				driver = (Driver) driverClass.newInstance();
    			} catch (Exception e) {
    				logger.warn(e);
    			}
    			
    			if(null == driver){
    				return DRIVER_ERROR;
    			}
    			
    		} catch (Exception me) {
    			logger.warn(me);
    			return JDBCJAR_ERROR;
    		}
    	}
        
        Connection conn = null;
        Statement statement = null;
        try {
            try {
                Properties properties = new Properties();
                // A null user makes Properties.setProperty throw NullPointerException, which the
                // catch below turns into USERORPWD_EEROR. The password is only sent when
                // non-blank.
                properties.setProperty("user", user);
                if (StringUtil.isNotNullAndBlank(password)) {
                    properties.setProperty("password", password);
                }

                // Under JDBC, Driver.connect returns null when the driver does not accept the URL,
                // so a wrong URL is also reported as USERORPWD_EEROR.
                conn = driver.connect(url, properties);
                if (null == conn) {
                    return USERORPWD_EEROR;
                }
                statement = conn.createStatement();
            } catch (Exception ex) {
                logger.warn(ex);
                return USERORPWD_EEROR;
            }
            try {
                // 执行测试SQL
                if (testConnSql != null && testConnSql.trim().length() > 0) {
                    // The check trims and upper-cases first, so " select 1 from dual" passes,
                    // while an UPDATE is rejected and reported as TESTSQL_ERROR.
                    if (!testConnSql.trim().toUpperCase().startsWith("SELECT")) {
                        // 仅限于select语句
                        throw new IllegalArgumentException("Not allowed sql except select cause:" + testConnSql);
                    }
                    statement.executeQuery(testConnSql);
                }

            } catch (Exception ex) {
                logger.warn(ex);
                return TESTSQL_ERROR;
            }
            // The same statement and connection are reused for the write and isolation checks.
            return validateConnection(conn, statement, transactionIsolation);
        } finally {
            // Statement and connection are closed in separate try blocks, so a failing statement
            // close still lets the connection close.
            try {
                if (null != statement) {
                    statement.close();
                }
            } catch (Exception ignore) {
            }
            try {
                if (null != conn) {
                    conn.close();
                }
            } catch (Exception ignore) {
            }

        }
    }

    /*
     * ================ JNDI_NAME
     * =================================================================
     */
    /**
     * 对于应用服务器
     * ，Epf提供的Configuration配置可能是多个表达式,如jndi.name=java:/a.*.jndi.name
     * 由于应用服务器推荐的写法有如：java:/jndi.name、java:/comp/env/jndi.name等 所以在自动配置时，均将之配置为:
     * jndi.name advance配置=a.*.jndi.name 那么在验证程序依然按照此规则去验证，
     * 则需要将前缀java:comp/env/截掉
     * 
     * @param jndiName:
     *            在应用服务器中已经配置的jndi名称;
     * @param transactionIsolation
     *            事务隔离级别
     * @param testConnSql
     *            测试的SQL;
     * @return 返回错误代码
     */

    public int validateJndiConn(String jndiName, int transactionIsolation, String testConnSql) {
		int result = UNKNOWN_ERROR;
		try {
			// For example, "java:comp/env/jdbc/ds" becomes "jdbc/ds". A null name throws here and
			// yields UNKNOWN_ERROR.
			String path = JNDI_PREFIX2;
			if(jndiName.startsWith(path)){
				jndiName = jndiName.substring(path.length());
			}	
			
			result = doValidateJndiDBConn(jndiName, transactionIsolation,
					testConnSql);
		} catch (Exception e) {
			logger.warn(e);
		}

		return result;
	}

	private static int doValidateJndiDBConn(String jndiName,
			int transactionIsolation, String testConnSql) {

		Connection conn = null;
		Statement statement = null;

		if (null == jndiName || jndiName.trim().length() == 0) {
			return JNDINAME_ERROR;
		}

		try {
			try {
				// getDataSource swallows lookup failures, so null means not found. A failure in
				// getConnection is rethrown as RuntimeException and ends as UNKNOWN_ERROR in
				// validateJndiConn.
				DataSource ds = getDataSource(jndiName);
				if(ds == null){
					return JNDINAME_NOT_FOUND;
				}
				conn = ds.getConnection();
				statement = conn.createStatement();
			} catch (Exception e) {
				logger.error(e);
				throw new RuntimeException(e);
			}

			try {
				if (testConnSql != null && testConnSql.trim().length() > 0) {
					if (!testConnSql.trim().toUpperCase().startsWith("SELECT")) {
						// 仅限于select语句
						throw new IllegalArgumentException("Not allowed sql except select cause:" + testConnSql);
					}
					statement.executeQuery(testConnSql);
				}
			} catch (Exception e) {
				logger.warn(e);
				return TESTSQL_ERROR;
			}
			return validateConnection(conn, statement, transactionIsolation);
		} finally {
			try {
				if (null != statement) {
					statement.close();
				}
			} catch (Exception ignore) {
			}
			try {
				if (null != conn) {
					conn.close();
				}
			} catch (Exception ignore) {
			}
		}

	}

	/**
	 * Lookups are tried in order: the server type's JNDI prefix plus the name, then "java:/" plus
	 * the name, then "java:comp/env/" plus the name. Null is returned when all three throw.
	 */
	private static DataSource getDataSource(String dataSourceName)
			throws Exception
	{
		DataSource ds = null;

		Context ctx = null;
		try {
			ctx = new InitialContext();
			String jndiPrefix = ServerTypeAwareManager.getCurrentServerTypeAware().getJNDIPrefix();
			// A null prefix becomes "". Since every string starts with "", the name is then looked
			// up unchanged.
			if (jndiPrefix ==null){
                jndiPrefix = "";
            }
			else{
                jndiPrefix = jndiPrefix.trim();
            }
            String prefixedName = dataSourceName;
            // The prefix is not added twice. With prefix "java:/", "jdbc/ds" becomes
            // "java:/jdbc/ds", while "java:/jdbc/ds" stays as it is.
            if(!dataSourceName.startsWith(jndiPrefix)){
                prefixedName = jndiPrefix + dataSourceName;
            }
            
	    	ds = (DataSource) ctx.lookup(prefixedName);
	    	return ds;
		} catch (Exception ignore) {
			// A ClassCastException from a bound object that is not a DataSource also falls through
			// to the next form.
			try {
				ds = (DataSource) ctx.lookup(JNDI_PREFIX1+dataSourceName);
				return ds;
			} catch (Exception e) {
				try {
					ds = (DataSource) ctx.lookup(JNDI_PREFIX2+dataSourceName);
					return ds;
				} catch (Exception e2) {
					return ds;
				}
			}

		}
		finally{
			// The naming context is closed on every path, including after a successful lookup.
			try {
				if(ctx != null){
					ctx.close();
				}
			} catch (Exception ignore) {
			}
		}

	}

    //判断用户是否有创建表等写权限。
    private static int validateConnection(Connection conn, Statement statement, int transactionIsolation) {
        String tableName = null;
        try {
            // The table name is "xxx_EOS_" followed by the current time in milliseconds, so
            // repeated checks use distinct names.
            tableName = "xxx_EOS_" + System.currentTimeMillis();
            statement.execute("create table " + tableName + "(abcdef char(10))");
            statement.execute("drop table " + tableName);
        } catch (Exception ex) {
            // Any failure in create or drop is reported as missing create-table privilege.
            logger.warn("no privilege to create tables", ex);
            return NO_CREATETABLE_PERMISSION;
        }

        // -1 leaves the isolation level alone. Other values, such as
        // Connection.TRANSACTION_READ_COMMITTED (2), are applied, and a rejected level gives
        // ISOLATION_ERROR.
        if (transactionIsolation != -1) {
            try {
                conn.setTransactionIsolation(transactionIsolation);
            } catch (Exception e) {
                logger.warn(e);
                return ISOLATION_ERROR;
            }
        }
        return VALID;
    }

    /**
     * Keyed by the exact list string, so "a.jar;b.jar" and "b.jar;a.jar" get separate loaders, and
     * cached loaders stay for the life of the class.
     */
    private static Map<String, URLClassLoader> classLoaderCache = new HashMap<String, URLClassLoader>();

    private static URLClassLoader getURLClassLoader(String driverFiles) throws Exception {
        URLClassLoader loader = classLoaderCache.get(driverFiles);
        if (loader == null) {
            // StringTokenizer skips empty tokens, so ";;" yields no files.
            StringTokenizer st = new StringTokenizer(driverFiles, ";");
            ArrayList<File> fileList = new ArrayList<File>();
            File file = null;
            while (st.hasMoreTokens()) {
                file = new File(st.nextToken());
                fileList.add(file);
            }

            URL[] urls = new URL[fileList.size()];
            for (int i = 0, length = urls.length; i < length; i++) {
                file = fileList.get(i);
                urls[i] = file.toURL();
            }
            
            // An empty file list gives no loader, and nothing is cached, so the caller returns
            // JDBCJAR_ERROR. A loader built from URLs alone has the system class loader as parent.
            loader = urls.length>0? new URLClassLoader(urls):null;
            if(loader!=null){
            	classLoaderCache.put(driverFiles, loader);
            }
        }
        return loader;
    }

}
