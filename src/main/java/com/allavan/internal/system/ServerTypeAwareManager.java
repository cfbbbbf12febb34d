/*
 * Holds one server-type descriptor, built once when the class loads; getCurrentServerTypeAware
 * returns that same instance on every call, and its prefix is fixed at construction.
 */
package com.allavan.internal.system;

/**
 * 当前应用服务器类型的相关信息；单机启动时没有应用服务器，JNDI名称不加前缀。
 */
public class ServerTypeAwareManager {

    private static final ServerTypeAware STANDALONE = new ServerTypeAware("");

    private ServerTypeAwareManager() {
    }

    public static ServerTypeAware getCurrentServerTypeAware() {
        return STANDALONE;
    }

    public static class ServerTypeAware {

        /**
         * Final and set only by the constructor.
         */
        private final String jndiPrefix;

        public ServerTypeAware(String jndiPrefix) {
            this.jndiPrefix = jndiPrefix;
        }

        public String getJNDIPrefix() {
            return jndiPrefix;
        }
    }
}
