/*
 * Serializable model holding three strings for the servlet server's security: an authentication
 * switch, a user name and a password.
 */
package com.allavan.common.config.mbean;

/**
 * Servlet服务器的安全配置模型。
 */
public class HttpSecurityConfigModel implements IConfigModel {

    private static final long serialVersionUID = 1L;

    /**
     * Kept as a String, not a boolean, so any text the configuration holds is carried as is.
     */
    private String needAuthention;

    private String userName;

    private String password;

    public String getNeedAuthention() {
        return needAuthention;
    }

    public void setNeedAuthention(String needAuthention) {
        this.needAuthention = needAuthention;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
