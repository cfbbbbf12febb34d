/*
 * Stores user details as a serializable bean, with a getter and setter per field and no checks.
 * Only the id, name and remote IP are reachable through IUserObject; the real name, mail and
 * organisation fields need this class.
 */
package com.allavan.data.datacontext;

/**
 * 用户信息。
 */
public class UserObject implements IUserObject {

    /**
     * Fixed so serialized users stay readable while the fields stay compatible.
     */
    private static final long serialVersionUID = 1L;

    private String userId;

    private String userName;

    private String userRealName;

    /**
     * Named userMail here but userEmail in VirtualUserObjectItem, so copying between the two must
     * map this field by hand.
     */
    private String userMail;

    private String userOrgId;

    private String userOrgName;

    private String userRemoteIP;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserRealName() {
        return userRealName;
    }

    public void setUserRealName(String userRealName) {
        this.userRealName = userRealName;
    }

    public String getUserMail() {
        return userMail;
    }

    public void setUserMail(String userMail) {
        this.userMail = userMail;
    }

    public String getUserOrgId() {
        return userOrgId;
    }

    public void setUserOrgId(String userOrgId) {
        this.userOrgId = userOrgId;
    }

    public String getUserOrgName() {
        return userOrgName;
    }

    public void setUserOrgName(String userOrgName) {
        this.userOrgName = userOrgName;
    }

    public String getUserRemoteIP() {
        return userRemoteIP;
    }

    public void setUserRemoteIP(String userRemoteIP) {
        this.userRemoteIP = userRemoteIP;
    }
}
