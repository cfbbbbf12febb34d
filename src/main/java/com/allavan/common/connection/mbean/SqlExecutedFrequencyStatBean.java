/*
 * Serializable record pairing one SQL text and its data source name with a count of executions.
 */
package com.allavan.common.connection.mbean;

import java.io.Serializable;

/**
 * SQL执行次数统计bean
 */
public class SqlExecutedFrequencyStatBean implements Serializable {
    private static final long serialVersionUID = 5127734960542981853L;
    private String sql;
    private String dataSourceName;
    /**
     * An int that is zero until set; this class only stores the value and does no counting itself.
     */
    private int count;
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
    public int getCount() {
        return count;
    }
    public void setCount(int count) {
        this.count = count;
    }
}
