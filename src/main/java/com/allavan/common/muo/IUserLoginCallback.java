package com.allavan.common.muo;

/**
 * 用户登录回调，在会话管理配置中按类名给出（需要公有的无参构造函数）。
 */
public interface IUserLoginCallback {
}
