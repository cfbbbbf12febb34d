/*
 * Stores session manager settings: a set of user object entries mapping ids to type names, plus a
 * login callback class name. MUOItem keeps the id-to-type-name entries in insertion order, and
 * retrieveTypeMapping turns each name into a Java class or SDO type. getType only gives results
 * after retrieveTypeMapping has run, so callers must resolve after the entries are added.
 */
package com.allavan.common.muo.mbean;

import com.allavan.common.config.mbean.IConfigModel;
import com.peldelia.ext.data.sdo.helper.ExtendedTypeHelper;

import java.io.Serializable;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 会话管理配置：受管的用户对象（ID到类型）和用户登录回调的类名。
 */
public class SessionManagerConfigModel implements IConfigModel {

    private static final long serialVersionUID = 1L;

    private MUOItem muoItem;

    /**
     * Class name of an IUserLoginCallback implementation, kept as text here; nothing in this class
     * loads or checks it.
     */
    private String userLoginCallback;

    public MUOItem getMuoItem() {
        return muoItem;
    }

    public void setMuoItem(MUOItem muoItem) {
        this.muoItem = muoItem;
    }

    public String getUserLoginCallback() {
        return userLoginCallback;
    }

    public void setUserLoginCallback(String userLoginCallback) {
        this.userLoginCallback = userLoginCallback;
    }

    /**
     * 受管的用户对象：ID到类型名，类型名以"java:"开头时为Java类，否则为SDO类型。
     */
    public static class MUOItem implements Serializable {

        private static final long serialVersionUID = 1L;

        private static final String JAVA_PREFIX = "java:";

        /**
         * Insertion-ordered, so keys() returns ids in the order they were first added; add with an
         * existing id replaces its type name but keeps the original position.
         */
        private final Map<String, String> types = new LinkedHashMap<String, String>();

        /**
         * Not serialized, so after deserialization getType answers null for every id until
         * retrieveTypeMapping is called again.
         */
        private transient Map<String, Object> typeMapping;

        public void add(String id, String type) {
            types.put(id, type);
        }

        public String[] keys() {
            return types.keySet().toArray(new String[0]);
        }

        public String get(String id) {
            return types.get(id);
        }

        /**
         * 取得各类型名对应的类型（Java类或SDO类型），找不到的为null。
         */
        public void retrieveTypeMapping() {
            // The mapping is built in a fresh map and assigned only at the end, so getType never
            // sees a half-filled mapping from this call.
            Map<String, Object> mapping = new HashMap<String, Object>();
            for (Map.Entry<String, String> entry : types.entrySet()) {
                String type = entry.getValue();
                Object resolved = null;
                // Every stored type name must be non-null because startsWith is called on it; for
                // example "java:java.lang.String" loads java.lang.String, and a class that is not
                // found stores null for that id.
                if (type.startsWith(JAVA_PREFIX)) {
                    try {
                        resolved = Class.forName(type.substring(JAVA_PREFIX.length()));
                    } catch (ClassNotFoundException ignore) {
                    }
                } else {
                    resolved = ExtendedTypeHelper.eINSTANCE.getType(type);
                }
                mapping.put(entry.getKey(), resolved);
            }
            typeMapping = mapping;
        }

        /**
         * 某ID的用户对象的类型，retrieveTypeMapping之前为null。
         */
        public Object getType(String id) {
            // Gives null before resolution, for an unknown id, and for a name that could not be
            // resolved.
            return typeMapping == null ? null : typeMapping.get(id);
        }
    }
}
