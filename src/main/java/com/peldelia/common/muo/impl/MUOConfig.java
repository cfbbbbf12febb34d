/*
 * Process-wide singleton that holds the session manager configuration model and a map of virtual
 * user objects keyed by user type. The model reference is volatile and the map is concurrent, so
 * readers on any thread see updates without locking.
 */
package com.peldelia.common.muo.impl;

import com.allavan.common.muo.mbean.SessionManagerConfigModel;
import com.allavan.data.datacontext.UserObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 多用户对象的配置：会话管理配置和按用户类型的虚拟用户。
 */
public class MUOConfig {

    private static final MUOConfig instance = new MUOConfig();

    private volatile SessionManagerConfigModel model;

    private final Map<String, UserObject> virtualUserObjects = new ConcurrentHashMap<String, UserObject>();

    private MUOConfig() {
    }

    public static MUOConfig getInstance() {
        return instance;
    }

    public SessionManagerConfigModel getModel() {
        return model;
    }

    public void setModel(SessionManagerConfigModel model) {
        this.model = model;
    }

    public void removeVirtualUserObjects() {
        virtualUserObjects.clear();
    }

    /**
     * A second object for the same user type replaces the first. ConcurrentHashMap rejects a null
     * type or object with NullPointerException.
     */
    public void addVirtualUserObject(String userType, UserObject userObject) {
        virtualUserObjects.put(userType, userObject);
    }

    /**
     * 没有该类型的虚拟用户时返回null。
     */
    public UserObject getVirtualUserObject(String userType) {
        return virtualUserObjects.get(userType);
    }
}
