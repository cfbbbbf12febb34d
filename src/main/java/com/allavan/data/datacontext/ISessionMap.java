/*
 * Session data contract that exposes the user object tied to the session.
 */
package com.allavan.data.datacontext;

/**
 * 会话数据。
 */
public interface ISessionMap {

    IUserObject getUserObject();
}
