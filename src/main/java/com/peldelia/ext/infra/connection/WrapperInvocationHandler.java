/*
 * Wraps a JDBC Connection in a dynamic proxy and goes on wrapping what comes out of it: a
 * Statement returned by a call on the connection becomes a StatementWrapper proxy, and a ResultSet
 * returned by a call on a statement becomes a ResultSetWrapper proxy, each with its own handler,
 * id and parent. Every call goes through invoke, which answers the wrapper-only methods itself,
 * forwards the rest to the target and reports to the current synchronization manager. It reports
 * the creation of each proxy, each execute call before and after (or with its exception), other
 * exceptions, and the first close. Database details of a connection are read once from its
 * metadata and then kept.
 */
package com.peldelia.ext.infra.connection;

import com.peldelia.common.connection.impl.IDGenerator;
import com.peldelia.common.connection.impl.SynchronizationManagers;
import com.peldelia.common.connection.impl.synchronization.DefaultSynchronizationManager;
import com.peldelia.ext.common.logging.LoggerFactory;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * ConnectionWrapper、StatementWrapper、ResultSetWrapper的动态代理：调用转给被包装的JDBC对象，
 * 并按当前的同步管理器通知创建、关闭、出错和SQL执行。
 */
public class WrapperInvocationHandler implements InvocationHandler {

    private final Object target;

    /**
     * Taken from IDGenerator once per handler, so the connection, each statement and each result
     * set get separate ids.
     */
    private final String id = String.valueOf(IDGenerator.next());

    private final String dataSourceName;

    /**
     * Statement的连接，ResultSet的Statement
     */
    private final Object parent;

    /**
     * 预编译的SQL
     */
    private final String sql;

    /**
     * Set by newProxy; notifications pass this proxy rather than the raw JDBC object, so the
     * manager only ever sees wrappers.
     */
    private Object proxy;

    /**
     * Set only after an argument-less close has succeeded on the target; later close calls then
     * return null without reaching the target or the manager.
     */
    private boolean closed;

    /**
     * Set only in wrap, so statement and result set handlers keep false; only ConnectionWrapper
     * exposes it.
     */
    private boolean enableEngineLogger;

    /**
     * Null until a database-detail getter is first called; filled by info().
     */
    private ConnectionWrapper.ConnectionInfo info;

    /**
     * For a connection, parent and sql are null; for a statement, parent is the connection proxy
     * and sql is the SQL of the creating call; for a result set, parent is the statement proxy.
     */
    private WrapperInvocationHandler(Object target, String dataSourceName, Object parent, String sql) {
        this.target = target;
        this.dataSourceName = dataSourceName;
        this.parent = parent;
        this.sql = sql;
    }

    /**
     * 包装连接，通知连接创建。
     */
    public static ConnectionWrapper wrap(Connection conn, String dataSourceName) {
        WrapperInvocationHandler handler = new WrapperInvocationHandler(conn, dataSourceName, null, null);
        // The flag is read once here, so switching the engine logger later does not change
        // connections already wrapped.
        handler.enableEngineLogger = LoggerFactory.getSqlCurrentEngineLogger().isEngineEnabled();
        ConnectionWrapper wrapper = (ConnectionWrapper) handler.newProxy(ConnectionWrapper.class, Connection.class);
        // onCreate runs after the proxy exists, so the manager receives the wrapper and not the
        // driver's connection.
        SynchronizationManagers.getSynchronizationManager().onCreate(wrapper);
        return wrapper;
    }

    private Object newProxy(Class<?> wrapperClass, Class<?> jdbcClass) {
        // jdbcClass is the concrete JDBC interface, such as PreparedStatement for
        // prepareStatement, so callers can cast the proxy back to the type the driver method
        // declared.
        proxy = Proxy.newProxyInstance(wrapperClass.getClassLoader(), new Class<?>[] { wrapperClass, jdbcClass }, this);
        return proxy;
    }

    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        String name = method.getName();
        // equals and hashCode use proxy identity, so two wrappers around one target are different
        // keys; only toString goes to the target.
        if (method.getDeclaringClass() == Object.class) {
            return "equals".equals(name) ? proxy == args[0]
                    : "hashCode".equals(name) ? System.identityHashCode(proxy) : target.toString();
        }
        if ("getId".equals(name)) {
            return id;
        } else if ("getDataSourceName".equals(name)) {
            return dataSourceName;
        } else if ("isEnableEngineLogger".equals(name)) {
            return enableEngineLogger;
        } else if ("getConnectionWrapper".equals(name) || "getStatementWrapper".equals(name)
                || ("getConnection".equals(name) || "getStatement".equals(name)) && parent != null) {
            // getConnection on a statement and getStatement on a result set return the parent
            // proxy, which keeps callers inside the wrapped objects; the parent != null check
            // keeps these two names from matching when there is no parent.
            return parent;
        } else if (method.getDeclaringClass() == ConnectionWrapper.class) {
            // Every other ConnectionWrapper method ends here; the last branch returns majorVersion
            // for any name not matched, so a new method added to ConnectionWrapper needs its own
            // branch in this line.
            ConnectionWrapper.ConnectionInfo info = info();
            return "getConnectionInfo".equals(name) ? info : "getURL".equals(name) ? info.url
                    : "getDatabaseProductName".equals(name) ? info.productName : info.majorVersion;
        }
        // A repeated close is dropped before the manager is fetched, so the manager never gets a
        // second onClose for the same wrapper.
        if ("close".equals(name) && closed) {
            return null;
        }
        DefaultSynchronizationManager manager = SynchronizationManagers.getSynchronizationManager();
        // Only statement targets count as SQL execution, for any method named execute,
        // executeQuery, executeUpdate, executeBatch and so on.
        boolean execute = name.startsWith("execute") && target instanceof Statement;
        // For example, executeQuery("select 1") reports "select 1", while a PreparedStatement's
        // argument-less execute() reports the SQL stored from prepareStatement. On a connection,
        // prepareStatement(sql) also sets this value, which is passed below to the new statement
        // handler; for createStatement() it is the connection's null sql.
        String executeSql = args != null && args.length > 0 && args[0] instanceof String ? (String) args[0] : sql;
        if (execute) {
            manager.beforeSqlExecute((Statement) proxy, executeSql);
        }
        Object result;
        try {
            // Reflection wraps the target's exception in InvocationTargetException; it is
            // unwrapped below so callers see the driver's own exception.
            result = method.invoke(target, args);
        } catch (InvocationTargetException e) {
            Throwable t = e.getTargetException();
            // Only Exceptions are reported; an Error is rethrown without any notification.
            if (t instanceof Exception) {
                if (execute) {
                    // A failing execute call notifies the manager twice: first
                    // afterSqlExecuteWithException, then onException for this wrapper.
                    manager.afterSqlExecuteWithException((Statement) proxy, executeSql, (Exception) t);
                }
                onException(manager, (Exception) t);
            }
            // Rethrowing the cause and not the InvocationTargetException keeps the exception one
            // the JDBC method declares; otherwise the proxy would raise
            // UndeclaredThrowableException.
            throw t;
        }
        if (execute) {
            manager.afterSqlExecute((Statement) proxy, executeSql);
        }
        // Proxy passes null args for a method with no parameters, so this matches close() only;
        // because it runs after the target's close succeeded, a close that failed leaves closed
        // false.
        if ("close".equals(name) && args == null) {
            closed = true;
            onClose(manager);
        } else if (result instanceof Statement && target instanceof Connection) {
            // The new statement's parent is this connection proxy, and executeSql becomes its
            // stored SQL.
            WrapperInvocationHandler handler = new WrapperInvocationHandler(result, dataSourceName, proxy, executeSql);
            // The declared return type picks Statement, PreparedStatement or CallableStatement as
            // the second proxy interface.
            result = handler.newProxy(StatementWrapper.class, method.getReturnType());
            manager.onCreate((Statement) result);
        } else if (result instanceof ResultSet && target instanceof Statement) {
            // Result sets are wrapped only when a statement returns them, for example from
            // executeQuery, getResultSet or getGeneratedKeys; result sets from other sources come
            // back unwrapped.
            WrapperInvocationHandler handler = new WrapperInvocationHandler(result, dataSourceName, proxy, null);
            result = handler.newProxy(ResultSetWrapper.class, ResultSet.class);
            manager.onCreate((ResultSet) result);
        }
        return result;
    }

    /**
     * Synchronized so concurrent first calls read the metadata once; reached only through
     * ConnectionWrapper methods, so target is always a Connection here.
     */
    private synchronized ConnectionWrapper.ConnectionInfo info() throws SQLException {
        if (info == null) {
            DatabaseMetaData meta = ((Connection) target).getMetaData();
            ConnectionWrapper.ConnectionInfo info = new ConnectionWrapper.ConnectionInfo();
            info.productName = meta.getDatabaseProductName();
            info.productVersion = meta.getDatabaseProductVersion();
            info.majorVersion = meta.getDatabaseMajorVersion();
            info.url = meta.getURL();
            info.dbUserName = meta.getUserName();
            info.driverName = meta.getDriverName();
            // Published only after every field is filled, so a SQLException part way through
            // leaves info null and the next call tries again.
            this.info = info;
        }
        return info;
    }

    private void onClose(DefaultSynchronizationManager manager) {
        // The proxy's type picks the onClose overload; anything that is neither a Connection nor a
        // Statement must be a ResultSet, the only other kind this handler wraps.
        if (proxy instanceof Connection) {
            manager.onClose((Connection) proxy);
        } else if (proxy instanceof Statement) {
            manager.onClose((Statement) proxy);
        } else {
            manager.onClose((ResultSet) proxy);
        }
    }

    private void onException(DefaultSynchronizationManager manager, Exception e) {
        if (proxy instanceof Connection) {
            manager.onException((Connection) proxy, e);
        } else if (proxy instanceof Statement) {
            manager.onException((Statement) proxy, e);
        } else {
            manager.onException((ResultSet) proxy, e);
        }
    }
}
