/*
 * Serializable record of one result set: its id, the stack text captured for it, its data source
 * name and the id of its statement.
 */
package com.allavan.common.connection.mbean;

import java.io.Serializable;

/**
 * 未关闭的ResultSet统计bean
 */
public class ResultSetStatBean implements Serializable, IStackTrackBean {
    private static final long serialVersionUID = 2210694460253950436L;
    private String id;
    private String stackTrack; // 堆栈信息
    private String dataSourceName;
    private String statementId; // 所属Statement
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
    public String getStatementId() {
        return statementId;
    }
    public void setStatementId(String statementId) {
        this.statementId = statementId;
    }
    /**
     * Resets only the id and the stack text; the data source name and statement id stay set.
     */
    public void clear() {
        this.id = null;
        this.stackTrack = null;
    }
}
