/*
 * Builds a fresh snapshot of the server domain from the user-local configuration on each call, and
 * finds the entry that describes the running server. getDomain turns every group of the Domain
 * module into a ServerModel. Along the way it decrypts prefixed passwords and combines the
 * configured Active flag with the lifecycle registry's stopped state. getCurrentServer looks up
 * the running server's name in that snapshot and falls back to a model built from ServerContext.
 * Nothing is cached, so configuration changes and stop events show up on the next call.
 */
package com.allavan.internal.system.domain;

import com.allavan.common.config.ConfigurationFactory;
import com.allavan.infra.config.Configuration;
import com.allavan.system.ServerContext;
import com.allavan.system.utility.CryptoUtil;
import com.peldelia.ext.system.cluster.ServerLifecycleListenerManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 当前服务器所在的域。域中的服务器由本地化配置的Domain模块给出，每组一个服务器：
 * Ip、AdminPort（JMX端口）、JmxUsername、JmxPassword（可为{3DES}加密）、Active、AdminServer、GroupName。
 * 被检查到已停止的服务器为不活动。
 */
public class DomainManager {

    private static final DomainManager instance = new DomainManager();

    public static DomainManager getInstance() {
        return instance;
    }

    public Domain getDomain() {
        Domain domain = new Domain();
        Configuration config = ConfigurationFactory.getUserLocalConfiguration();
        // A missing configuration or a missing Domain module yields an empty domain, not an error.
        Configuration.Module module = config == null ? null : config.getModule("Domain");
        if (module != null) {
            for (Configuration.Group group : module.getGroups().values()) {
                ServerModel server = new ServerModel();
                server.setName(group.getName());
                server.setIp(group.getConfigValue("Ip"));
                // A non-numeric AdminPort throws NumberFormatException, which aborts the whole
                // snapshot rather than skipping just this group.
                server.setAdminPort(Integer.parseInt(group.getConfigValue("AdminPort").trim()));
                server.setJmxUsername(group.getConfigValue("JmxUsername"));
                String password = group.getConfigValue("JmxPassword");
                // Only values with the {3DES} prefix are decrypted, and the prefix is stripped
                // first: "{3DES}abc" passes "abc" to CryptoUtil; other values, null included, are
                // stored as given.
                if (password != null && password.startsWith("{3DES}")) {
                    password = CryptoUtil.decrypt(password.substring("{3DES}".length()));
                }
                server.setJmxPassword(password);
                // Active unless the group says "false" in any case or the registry reports this
                // server stopped; a missing Active value counts as active.
                server.setActive(!"false".equalsIgnoreCase(group.getConfigValue("Active"))
                        && !ServerLifecycleListenerManager.getRegistry().isStopped(group.getName()));
                // Only "true" in any case marks an admin server; a missing value means false.
                server.setAdminServer("true".equalsIgnoreCase(group.getConfigValue("AdminServer")));
                server.setGroupName(group.getConfigValue("GroupName"));
                domain.servers.add(server);
            }
        }
        return domain;
    }

    /**
     * 域中配置的本服务器；没有配置时由ServerContext得出。
     */
    public ServerModel getCurrentServer() {
        ServerContext context = ServerContext.getInstance();
        // Name matching is exact and case-sensitive; a server absent from the Domain module, or an
        // empty domain, yields null and the fallback below.
        ServerModel server = getDomain().getServer(context.getServerName());
        if (server == null) {
            // The fallback keeps the ServerModel defaults: active, not an admin server, no group
            // and no JMX credentials.
            server = new ServerModel();
            server.setName(context.getServerName());
            server.setIp(context.getLocalIP());
            server.setAdminPort(context.getAdminPort());
        }
        return server;
    }

    public static class Domain {

        /**
         * Filled directly by getDomain; the getter returns this live list, not a copy.
         */
        private final List<ServerModel> servers = new ArrayList<ServerModel>();

        public List<ServerModel> getServers() {
            return servers;
        }

        public ServerModel getServer(String name) {
            for (ServerModel server : servers) {
                // The first entry with the name wins if two groups share it.
                if (server.getName().equals(name)) {
                    return server;
                }
            }
            return null;
        }
    }
}
