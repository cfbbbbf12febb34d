/*
 * Common view of a tracked object: an id, captured stack text, and a reset.
 */
package com.allavan.common.connection.mbean;

/**
 * 带创建堆栈的未关闭对象统计bean
 */
public interface IStackTrackBean {

    String getId();

    String getStackTrack();

    /**
     * 清除bean中的信息
     */
    void clear();
}
