/*
 * Names three virtual user types as string constants and tests whether a given string is one of
 * them; the private constructor keeps the class static-only.
 */
package com.allavan.common.muo;

/**
 * 系统的虚拟用户类型，即虚拟用户配置中的组名。
 */
public class VirtualUserObjectTypes {

    public static final String SERVER_USER = "server";

    public static final String WORKFLOW_USER = "workflow";

    public static final String PORTAL_USER = "portal";

    private VirtualUserObjectTypes() {
    }

    /**
     * equals is called on the constants, so a null or unknown type gives false; matching is
     * case-sensitive.
     */
    public static boolean isSystemUserType(String userType) {
        return SERVER_USER.equals(userType) || WORKFLOW_USER.equals(userType) || PORTAL_USER.equals(userType);
    }
}
