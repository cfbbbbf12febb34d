/*
 * Contract for a context that exposes the acting user and declares clone as public, which
 * Object.clone only provides as protected.
 */
package com.allavan.data.datacontext;

/**
 * 多用户对象上下文，持有执行时的用户。
 */
public interface IMUODataContext extends Cloneable {

    IUserObject getUserObject();

    Object clone();
}
