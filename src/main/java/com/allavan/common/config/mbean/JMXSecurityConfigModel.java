/*
 * Serializable model holding the authorization setting, user name and password for JMX management,
 * each as a plain string.
 */
package com.allavan.common.config.mbean;

/**
 * JMX的安全管理配置模型。
 */
public class JMXSecurityConfigModel implements IConfigModel {

    private static final long serialVersionUID = 1L;

    /**
     * A String, so whatever value the configuration holds is carried unchanged.
     */
    private String authorization;

    private String username;

    private String password;

    public String getAuthorization() {
        return authorization;
    }

    public void setAuthorization(String authorization) {
        this.authorization = authorization;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
