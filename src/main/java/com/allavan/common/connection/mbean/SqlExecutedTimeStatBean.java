/*
 * Serializable record of one SQL execution: its text, data source name, request id, start time and
 * execution duration.
 */
package com.allavan.common.connection.mbean;

import java.io.Serializable;

/**
 * SQL执行时间统计bean
 */
public class SqlExecutedTimeStatBean implements Serializable {
    private static final long serialVersionUID = -6092374411861238475L;
    /**
     * Stored exactly as the caller sets it.
     */
    private String sql;
    private String dataSourceName;
    private String requestID; // 请求标识
    private long startMillis; // 开始时间
    private long executionMillis; // 执行时间
    public String getSql() {
        return sql;
    }
    public void setSql(String sql) {
        this.sql = sql;
    }
    public String getDataSourceName() {
        return dataSourceName;
    }
    public void setDataSourceName(String dataSourceName) {
        this.dataSourceName = dataSourceName;
    }
    public String getRequestID() {
        return requestID;
    }
    public void setRequestID(String requestID) {
        this.requestID = requestID;
    }
    public long getStartMillis() {
        return startMillis;
    }
    /**
     * Both long fields are zero until set, and the class never derives one time from the other.
     */
    public void setStartMillis(long startMillis) {
        this.startMillis = startMillis;
    }
    public long getExecutionMillis() {
        return executionMillis;
    }
    public void setExecutionMillis(long executionMillis) {
        this.executionMillis = executionMillis;
    }
}
