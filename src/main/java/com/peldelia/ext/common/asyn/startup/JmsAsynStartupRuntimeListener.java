/*
 * On start, starts an embedded broker for this application, binds its connection factory and two
 * queues into JNDI, and attaches the invoke and result listeners; stop undoes these steps in
 * reverse. When any step of start fails, start cleans up through stop. stop resets its fields, so
 * it tolerates a partly started or already stopped state.
 */
package com.peldelia.ext.common.asyn.startup;

import com.allavan.runtime.core.ApplicationContext;
import com.allavan.runtime.core.IRuntimeListener;
import com.allavan.runtime.core.RuntimeEvent;
import com.allavan.system.ServerContext;
import com.peldelia.ext.access.ejb.mdb.MDBAsynCallbackBean;
import com.peldelia.ext.access.ejb.mdb.MDBAsynHelper;
import com.peldelia.ext.access.ejb.mdb.MDBAsynInvokerBean;


import javax.jms.Queue;
import javax.jms.QueueConnection;
import javax.jms.QueueSession;
import javax.jms.Session;
import javax.naming.InitialContext;
import javax.naming.NamingException;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.activemq.broker.BrokerService;
import org.apache.activemq.command.ActiveMQQueue;

/**
 * 单机启动时的JMS异步调用：启动本应用的嵌入式消息服务器（vm://应用名，不持久化），
 * 把连接工厂、调用队列和结果队列绑定到默认JNDI，并让调用队列和结果队列开始接收；停止时相反。
 */
public class JmsAsynStartupRuntimeListener implements IRuntimeListener {

    /**
     * Order must match the objects array built in start, since both are walked by the same index.
     */
    private static final String[] NAMES = { "ConnectionFactory", "InvokeQueue", "ResultQueue" };

    private BrokerService broker;

    private QueueConnection connection;

    public void start(RuntimeEvent envent) {
        String appName = ApplicationContext.getInstance().getAppName();
        String serverType = ServerContext.getInstance().getAppServerType();
        try {
            broker = new BrokerService();
            broker.setBrokerName(appName);
            broker.setPersistent(false);
            broker.setUseJmx(false);
            // The broker is not stopped by a JVM shutdown hook; stop is responsible for it.
            broker.setUseShutdownHook(false);
            broker.start();
            // Waiting ensures the vm connector below finds a running broker; create=false makes it
            // connect to this broker rather than start a new embedded one.
            broker.waitUntilStarted();

            ActiveMQConnectionFactory factory = new ActiveMQConnectionFactory("vm://" + appName + "?create=false");
            Queue invokeQueue = new ActiveMQQueue(appName + ".InvokeQueue");
            Queue resultQueue = new ActiveMQQueue(appName + ".ResultQueue");
            Object[] objects = { factory, invokeQueue, resultQueue };
            InitialContext ctx = new InitialContext();
            for (int i = 0; i < NAMES.length; i++) {
                ctx.rebind(MDBAsynHelper.jndiName(appName, serverType, NAMES[i]), objects[i]);
            }
            ctx.close();

            connection = factory.createQueueConnection();
            // Separate sessions for the two receivers, since a JMS session delivers to its
            // listeners on one thread at a time.
            QueueSession invokeSession = connection.createQueueSession(false, Session.AUTO_ACKNOWLEDGE);
            invokeSession.createReceiver(invokeQueue).setMessageListener(new MDBAsynInvokerBean());
            QueueSession resultSession = connection.createQueueSession(false, Session.AUTO_ACKNOWLEDGE);
            resultSession.createReceiver(resultQueue).setMessageListener(new MDBAsynCallbackBean());
            // Listeners are attached before start, so no message arrives before both are in place.
            connection.start();
        } catch (Exception e) {
            // Releases whatever was set up before the failure.
            stop(envent);
            throw new IllegalStateException("cannot start the JMS asynchronous invoke of " + appName, e);
        }
    }

    public void stop(RuntimeEvent envent) {
        String appName = ApplicationContext.getInstance().getAppName();
        String serverType = ServerContext.getInstance().getAppServerType();
        try {
            // Closing the connection first stops delivery to the listeners before the names are
            // unbound and the broker goes away.
            if (connection != null) {
                connection.close();
                connection = null;
            }
            InitialContext ctx = new InitialContext();
            for (String name : NAMES) {
                try {
                    // A name that is not bound, as after a start that failed early, is skipped.
                    ctx.unbind(MDBAsynHelper.jndiName(appName, serverType, name));
                } catch (NamingException ignore) {
                }
            }
            ctx.close();
            if (broker != null) {
                broker.stop();
                broker.waitUntilStopped();
                broker = null;
            }
        } catch (Exception e) {
            throw new IllegalStateException("cannot stop the JMS asynchronous invoke of " + appName, e);
        }
    }
}
