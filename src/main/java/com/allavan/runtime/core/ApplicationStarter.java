/*
 * Boots and tears down a standalone application process. start registers the three fixed
 * configuration files and every contribution XML, then fills ApplicationContext and ServerContext
 * from the Server module. It then applies MBean configuration for the application and each
 * contribution, opens an RMI-based JMX connector on the local IP, and finally starts the runtime
 * listeners in list order. stop undoes these steps in reverse and can run after a partial start:
 * null checks skip an unopened connector and registry, and only handlers already in the map are
 * unloaded. main waits on a latch until a shutdown hook has run stop, and on a failed start it
 * exits with status 1.
 */
package com.allavan.runtime.core;

import com.allavan.common.config.ConfigurationFactory;
import com.allavan.common.config.mbean.JMXSecurityConfigHandler;
import com.allavan.common.config.mbean.JMXSecurityConfigModel;
import com.allavan.common.management.mbean.AppMbeanConfigHandler;
import com.allavan.common.management.mbean.ContributionMbeanConfigHandler;
import com.allavan.infra.config.Configuration;
import com.allavan.system.ServerContext;
import com.allavan.system.logging.Logger;
import com.allavan.system.management.MBeanServerFactory;
import com.peldelia.common.config.impl.ConfigurationRegister;
import com.peldelia.common.statistic.impl.StatisticStartUpListener;
import com.peldelia.ext.common.asyn.startup.AppAsynStartupRuntimeListener;
import com.peldelia.ext.common.asyn.startup.JmsAsynStartupRuntimeListener;
import com.peldelia.ext.common.schedule.startup.AppScheduleStartupRuntimeListener;
import com.peldelia.ext.system.management.JmxServiceUrlHelper;
import com.peldelia.ext.system.management.LocalMBeanServerFactory;
import com.peldelia.web.startup.WebUIStartUpListener;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.RMIServerSocketFactory;
import java.rmi.server.UnicastRemoteObject;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import javax.management.remote.JMXAuthenticator;
import javax.management.remote.JMXConnectorServer;
import javax.management.remote.JMXConnectorServerFactory;
import javax.management.remote.JMXPrincipal;
import javax.management.remote.JMXServiceURL;
import javax.management.remote.rmi.RMIConnectorServer;
import javax.security.auth.Subject;

/**
 * 从配置目录启动应用：注册配置文件，发布MBean，打开JMX连接，调用运行时监听器。
 * <p>
 * 配置目录中有 system-config.xml、user-config.xml、local-config.xml，以及
 * contributions/构件名.xml；本地化配置的Server模块给出 AppName、ServerName、JmxPort。
 */
public class ApplicationStarter {

    private static Logger log = TraceLoggerFactory.getLogger(ApplicationStarter.class);

    /**
     * start walks this list forward and stop walks it backward; stop calls every listener,
     * including ones start never reached.
     */
    private final List<IRuntimeListener> listeners = new ArrayList<IRuntimeListener>();

    /**
     * Insertion-ordered so stop can unload in reverse; the application handler sits under the null
     * key, which LinkedHashMap allows, and contributions sit under their names.
     */
    private final Map<String, AppMbeanConfigHandler> mbeanHandlers = new LinkedHashMap<String, AppMbeanConfigHandler>();

    /**
     * Set by openConnector and null until then; stop checks for that.
     */
    private Registry registry;

    private JMXConnectorServer connectorServer;

    public ApplicationStarter() {
        // 运行时监听器，按启动顺序
        listeners.add(new AppAsynStartupRuntimeListener());
        listeners.add(new JmsAsynStartupRuntimeListener());
        listeners.add(new StatisticStartUpListener());
        listeners.add(new AppScheduleStartupRuntimeListener());
        listeners.add(new WebUIStartUpListener());
    }

    /**
     * 启动应用，返回JMX地址。
     */
    public String start(String configDir) throws IOException {
        // Made absolute so the path stored in ApplicationContext and handed to the register calls
        // does not depend on how configDir was written.
        File dir = new File(configDir).getAbsoluteFile();
        ConfigurationRegister.registeSystemConfig(new File(dir, "system-config.xml").getPath());
        ConfigurationRegister.registeUserConfig(new File(dir, "user-config.xml").getPath());
        ConfigurationRegister.registeUserLocalConfig(new File(dir, "local-config.xml").getPath());
        // listFiles returns null when the directory is missing or unreadable; that case is treated
        // as no contributions.
        File[] contributionFiles = new File(dir, "contributions").listFiles();
        List<String> contributions = new ArrayList<String>();
        for (File file : contributionFiles == null ? new File[0] : contributionFiles) {
            if (file.getName().endsWith(".xml")) {
                // Strips the four-character ".xml" suffix, so "order.xml" registers as
                // contribution "order"; the match is case-sensitive, so "ORDER.XML" is skipped.
                String name = file.getName().substring(0, file.getName().length() - 4);
                ConfigurationRegister.registeContributionConfig(name, file.getPath());
                contributions.add(name);
            }
        }

        Configuration local = ConfigurationFactory.getUserLocalConfiguration();
        Configuration.Module serverModule = local.getModule("Server");
        ApplicationContext.getInstance().setAppName(serverModule.getConfigValue("Default", "AppName"));
        ApplicationContext.getInstance().setApplicationConfigPath(dir.getPath());
        ServerContext server = ServerContext.getInstance();
        server.setServerName(serverModule.getConfigValue("Default", "ServerName"));
        // A non-numeric JmxPort throws NumberFormatException here, and main then runs stop.
        server.setAdminPort(Integer.parseInt(serverModule.getConfigValue("Default", "JmxPort").trim()));

        // The application handler reads system, user and local configuration together and is
        // applied before any contribution handler.
        AppMbeanConfigHandler appHandler = new AppMbeanConfigHandler(new Configuration[] {
                ConfigurationFactory.getSystemConfiguration(), ConfigurationFactory.getUserConfiguration(), local });
        appHandler.doApply(appHandler.doLoad());
        // Put into the map only after a successful apply, so a failing apply leaves it out of
        // stop's unload pass.
        mbeanHandlers.put(null, appHandler);
        for (String name : contributions) {
            AppMbeanConfigHandler handler = new ContributionMbeanConfigHandler(
                    new Configuration[] { ConfigurationFactory.getContributionConfiguration(name) });
            handler.doApply(handler.doLoad());
            mbeanHandlers.put(name, handler);
        }

        // Opened after every MBean handler is applied and before any listener starts; a failure
        // here leaves all listeners unstarted.
        String url = openConnector(server.getLocalIP(), server.getAdminPort());

        // One event, carrying the user configuration, is shared by all listeners.
        RuntimeEvent event = new RuntimeEvent(ConfigurationFactory.getUserConfiguration());
        for (IRuntimeListener listener : listeners) {
            listener.start(event);
        }
        return url;
    }

    private String openConnector(String ip, int port) throws IOException {
        // A hostname already set, for example on the command line, is kept; otherwise RMI stubs
        // advertise the local IP.
        if (System.getProperty("java.rmi.server.hostname") == null) {
            System.setProperty("java.rmi.server.hostname", ip);
        }
        final InetAddress address = InetAddress.getByName(ip);
        // The same factory serves the registry and the connector's RMI objects, so both listen
        // only on this address.
        RMIServerSocketFactory socketFactory = new LoopbackSocketFactory(address);
        // The registry takes the JMX port itself, and a port already in use makes this throw; the
        // null client factory means default client sockets.
        registry = LocateRegistry.createRegistry(port, null, socketFactory);
        Map<String, Object> env = new HashMap<String, Object>();
        env.put(RMIConnectorServer.RMI_SERVER_SOCKET_FACTORY_ATTRIBUTE, socketFactory);
        final JMXSecurityConfigHandler security = new JMXSecurityConfigHandler(
                new Configuration[] { ConfigurationFactory.getUserLocalConfiguration() });
        // An authenticator is installed only when the local configuration sets Authorization to
        // "true" in any case; otherwise none is put into the environment.
        if ("true".equalsIgnoreCase(security.doLoad().getAuthorization())) {
            env.put(JMXConnectorServer.AUTHENTICATOR, new JMXAuthenticator() {
                public Subject authenticate(Object credentials) {
                    // Calls doLoad on every login rather than reusing the result loaded at
                    // startup.
                    JMXSecurityConfigModel current = security.doLoad();
                    // Credentials must be a two-element String array, username then password, and
                    // both must match exactly; anything else is refused.
                    if (credentials instanceof String[] && ((String[]) credentials).length == 2
                            && ((String[]) credentials)[0].equals(current.getUsername())
                            && ((String[]) credentials)[1].equals(current.getPassword())) {
                        // A read-only subject holding only a JMXPrincipal for the configured user,
                        // with no credentials.
                        return new Subject(true, Collections.singleton(new JMXPrincipal(current.getUsername())),
                                Collections.emptySet(), Collections.emptySet());
                    }
                    // Throwing SecurityException makes the JMX connector reject the client's
                    // connection attempt.
                    throw new SecurityException("wrong JMX user or password");
                }
            });
        }
        String url = JmxServiceUrlHelper.buildServiceUrl(MBeanServerFactory.getCurrentJmxProtocol(), ip, port, null);
        // Serves the local MBean server at this URL, using the socket factory and any
        // authenticator from env.
        connectorServer = JMXConnectorServerFactory.newJMXConnectorServer(new JMXServiceURL(url), env,
                LocalMBeanServerFactory.getLocalMBeanServer());
        connectorServer.start();
        return url;
    }

    /**
     * 停止应用，按启动的相反顺序。
     */
    public void stop() {
        RuntimeEvent event = new RuntimeEvent(ConfigurationFactory.getUserConfiguration());
        // Reverse of construction order; a RuntimeException from one listener is logged so the
        // remaining listeners still stop.
        for (int i = listeners.size() - 1; i >= 0; i--) {
            try {
                listeners.get(i).stop(event);
            } catch (RuntimeException e) {
                log.error("runtime listener {0} cannot stop", new Object[] { listeners.get(i) }, e);
            }
        }
        // The keys are copied and reversed, so contributions unload last-first and the application
        // handler under the null key unloads last.
        List<String> names = new ArrayList<String>(mbeanHandlers.keySet());
        Collections.reverse(names);
        for (String name : names) {
            // remove empties the map as it goes, so a second stop finds no handlers to unload
            // again.
            mbeanHandlers.remove(name).toUnload();
        }
        try {
            // The connector stops first, then the registry it was reached through is unexported;
            // force=true unexports even while calls are in progress.
            if (connectorServer != null) {
                connectorServer.stop();
            }
            if (registry != null) {
                UnicastRemoteObject.unexportObject(registry, true);
            }
        } catch (IOException e) {
            log.error("cannot close the JMX connector", e);
        }
        // Reuses the reversed names; the null key is skipped because the application's own files
        // are unregistered separately below.
        for (String name : names) {
            if (name != null) {
                ConfigurationRegister.unRegisteContributionConfig(name);
            }
        }
        // Reverse of start's registration order: local, then user, then system.
        ConfigurationRegister.unRegisteUserLocalConfig();
        ConfigurationRegister.unRegisteUserConfig();
        ConfigurationRegister.unRegisteSystemConfig();
    }

    public static void main(String[] args) throws Exception {
        final ApplicationStarter starter = new ApplicationStarter();
        String url = null;
        try {
            // With no argument, the relative directory "config" is used.
            url = starter.start(args.length > 0 ? args[0] : "config");
        } catch (Exception e) {
            // 启动失败：撤销已启动的部分，带错误退出（失败的调度器可能留下线程）
            starter.stop();
            e.printStackTrace();
            System.exit(1);
        }
        // The latch keeps the main thread alive until the shutdown hook has finished stop.
        final CountDownLatch stopped = new CountDownLatch(1);
        // The hook runs on normal JVM exit or on a termination signal, and stop then runs on the
        // hook's thread.
        Runtime.getRuntime().addShutdownHook(new Thread() {
            public void run() {
                starter.stop();
                System.out.println("Stopped.");
                stopped.countDown();
            }
        });
        System.out.println("Started " + ApplicationContext.getInstance().getAppName() + " on "
                + ServerContext.getInstance().getServerName() + ", JMX at " + url);
        stopped.await();
    }

    /**
     * 只在给定地址上监听的RMI服务端套接字。
     */
    private static class LoopbackSocketFactory implements RMIServerSocketFactory {

        private final InetAddress address;

        LoopbackSocketFactory(InetAddress address) {
            this.address = address;
        }

        public ServerSocket createServerSocket(int port) throws IOException {
            // A backlog of 0 means the platform default; the socket binds only to the given
            // address, such as ServerContext's 127.0.0.1.
            return new ServerSocket(port, 0, address);
        }

        @Override
        public boolean equals(Object other) {
            // Equality by address lets RMI treat factories for the same address as interchangeable
            // and share their listening port.
            return other instanceof LoopbackSocketFactory && ((LoopbackSocketFactory) other).address.equals(address);
        }

        @Override
        public int hashCode() {
            return address.hashCode();
        }
    }
}
