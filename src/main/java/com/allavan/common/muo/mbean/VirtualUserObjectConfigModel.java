/*
 * Keeps one virtual user per user type. updateItem files each item under the value of its own
 * userType, so adding an item with an existing type replaces the old one. Callers read the entries
 * through getItems, which returns the live map rather than a copy.
 */
package com.allavan.common.muo.mbean;

import com.allavan.common.config.mbean.IConfigModel;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 虚拟用户配置：按用户类型的虚拟用户。
 */
public class VirtualUserObjectConfigModel implements IConfigModel {

    private static final long serialVersionUID = 1L;

    /**
     * Insertion-ordered and keyed by user type; the map is returned as is by getItems, so changes
     * made by the caller change this model.
     */
    private final Map<String, VirtualUserObjectItem> items = new LinkedHashMap<String, VirtualUserObjectItem>();

    public Map<String, VirtualUserObjectItem> getItems() {
        return items;
    }

    /**
     * 按用户类型加入或替换一个虚拟用户。
     */
    public void updateItem(VirtualUserObjectItem item) {
        // The key is read from the item at call time: a later setUserType on the item does not
        // move it to a new key. A null item throws NullPointerException. A repeated type replaces
        // the item but keeps the map position of the first one.
        items.put(item.getUserType(), item);
    }

    /**
     * 一个虚拟用户。
     */
    public static class VirtualUserObjectItem implements Serializable {

        private static final long serialVersionUID = 1L;

        private String userEmail;

        private String userId;

        private String userName;

        private String userOrgId;

        private String userOrgName;

        private String userRealName;

        private String userRemoteIP;

        /**
         * Used as this item's key by updateItem, so it should be set before the item is added.
         */
        private String userType;

        public String getUserEmail() {
            return userEmail;
        }

        public void setUserEmail(String userEmail) {
            this.userEmail = userEmail;
        }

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

        public String getUserRealName() {
            return userRealName;
        }

        public void setUserRealName(String userRealName) {
            this.userRealName = userRealName;
        }

        public String getUserRemoteIP() {
            return userRemoteIP;
        }

        public void setUserRemoteIP(String userRemoteIP) {
            this.userRemoteIP = userRemoteIP;
        }

        public String getUserType() {
            return userType;
        }

        public void setUserType(String userType) {
            this.userType = userType;
        }
    }
}
