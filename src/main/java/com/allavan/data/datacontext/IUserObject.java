/*
 * Serializable user contract exposing the user id, name and remote IP.
 */
package com.allavan.data.datacontext;

import java.io.Serializable;

/**
 * 当前用户。
 */
public interface IUserObject extends Serializable {

    String getUserRemoteIP();

    String getUserId();

    String getUserName();
}
