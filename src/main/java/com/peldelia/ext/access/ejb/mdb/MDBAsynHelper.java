/*
 * Builds JNDI names for the asynchronous-call JMS objects and looks the objects up in a context
 * the caller supplies. The connection factory is always named for the local server type, while
 * queue lookups take the server type of the side that owns the queue.
 */
package com.peldelia.ext.access.ejb.mdb;

import com.allavan.internal.system.ServerTypeAwareManager;
import com.allavan.system.ServerContext;
import com.allavan.system.utility.StringUtil;

import javax.jms.Queue;
import javax.jms.QueueConnectionFactory;
import javax.naming.InitialContext;
import javax.naming.NamingException;

/**
 * JMS异步调用的JNDI名称与查找。每个应用有一个连接工厂、一个调用队列和一个结果队列，
 * 名称为 jms/应用名/ConnectionFactory、jms/应用名/InvokeQueue、jms/应用名/ResultQueue；
 * 部署在应用服务器上时另加该服务器的JNDI前缀，单机启动时不加。
 */
public class MDBAsynHelper {

    /** 调用输入中结果一方JNDI环境的属性名 */
    public static final String RESULT_JNDI_ENV = "result_jndi_env";

    /** 消息属性：执行调用的应用 */
    public static final String INVOKER_APP_NAME = "INVOKER_APP_NAME";

    /** 消息属性：接收结果的应用 */
    public static final String RESULT_APP_NAME = "RESULT_APP_NAME";

    /** 消息属性：接收结果一方的应用服务器类型 */
    public static final String RESULT_SERVER_TYPE = "RESULT_SERVER_TYPE";

    public static QueueConnectionFactory lookupConnectionFactory(InitialContext ctx, String appName) throws NamingException {
        // Uses this server's own type, so the factory is found under the name the local deployment
        // gives it.
        return (QueueConnectionFactory) ctx.lookup(jndiName(appName, ServerContext.getInstance().getAppServerType(), "ConnectionFactory"));
    }

    public static Queue getInvokeQueueDestination(InitialContext ctx, String appName, String serverType) throws NamingException {
        return (Queue) ctx.lookup(jndiName(appName, serverType, "InvokeQueue"));
    }

    public static Queue getResultQueueDestination(InitialContext ctx, String appName, String serverType) throws NamingException {
        return (Queue) ctx.lookup(jndiName(appName, serverType, "ResultQueue"));
    }

    public static String jndiName(String appName, String serverType, String name) {
        // serverType only decides whether a prefix is used; the prefix itself always comes from
        // the current server's type-aware settings. For example, app 'order' and name
        // 'InvokeQueue' with no server type give 'jms/order/InvokeQueue'.
        String prefix = StringUtil.isNull(serverType) ? "" : ServerTypeAwareManager.getCurrentServerTypeAware().getJNDIPrefix();
        return StringUtil.concat(prefix, "jms/", appName, "/", name);
    }
}
