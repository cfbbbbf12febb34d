/*
 * Serializable record of one statement: its id, the stack text captured for it, its data source
 * name and the id of its connection.
 */
package com.allavan.common.connection.mbean;

import java.io.Serializable;

/**
 * 未关闭的Statement统计bean
 */
public class StatementStatBean implements Serializable, IStackTrackBean {
    private static final long serialVersionUID = -3263457611318846121L;
    private String id;
    private String stackTrack; // 堆栈信息
    private String dataSourceName;
    private String connectionId; // 所属连接
    public String getId() {
        return id;
    }
    public void setId(String id) {
        this.id = id;
    }
    public String getStackTrack() {
        return stackTrack;
    }
    public void setStackTrack(String stackTrack) {
        this.stackTrack = stackTrack;
    }
    public String getDataSourceName() {
        return dataSourceName;
    }
    public void setDataSourceName(String dataSourceName) {
        this.dataSourceName = dataSourceName;
    }
    public String getConnectionId() {
        return connectionId;
    }
    public void setConnectionId(String connectionId) {
        this.connectionId = connectionId;
    }
    /**
     * Resets only the id and the stack text; the data source name and connection id are kept.
     */
    public void clear() {
        this.id = null;
        this.stackTrack = null;
    }
}
