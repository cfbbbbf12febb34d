/*
 * Holds mail server settings as a plain serializable bean: each setter stores its value unchanged
 * and each getter returns it, with no checks or defaults.
 */
package com.allavan.common.mail.mbean;

import com.allavan.common.config.mbean.IConfigModel;

/**
 * 邮件服务器的配置模型：主机、端口、用户名和密码。
 */
public class MailConfigModel implements IConfigModel {

    private static final long serialVersionUID = 1L;

    private String host;

    /**
     * Reads as 0 until setPort is called, because an int field cannot be null.
     */
    private int port;

    private String username;

    private String password;

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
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
