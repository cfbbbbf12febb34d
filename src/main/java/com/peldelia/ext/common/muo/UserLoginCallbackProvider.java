/*
 * Holds one process-wide login callback in a volatile field, so a value set at configuration time
 * is seen by all threads; it is null until set.
 */
package com.peldelia.ext.common.muo;

import com.allavan.common.muo.IUserLoginCallback;

/**
 * 提供会话管理配置中给出的用户登录回调。
 */
public class UserLoginCallbackProvider {

    private static volatile IUserLoginCallback callback;

    private UserLoginCallbackProvider() {
    }

    public static IUserLoginCallback getCallback() {
        return callback;
    }

    public static void setCallback(IUserLoginCallback userLoginCallback) {
        callback = userLoginCallback;
    }
}
