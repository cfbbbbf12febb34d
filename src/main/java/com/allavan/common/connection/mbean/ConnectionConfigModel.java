/*
 * Holds the connection-monitoring switches read from the Monitor configuration group. These cover
 * leak detection and stack capture for connections, statements and result sets, SQL count, time
 * and timeout logging, and active-connection logging. Every field starts as false or 0 and changes
 * only through its setter; ConnectionConfigHandler fills it in toModel and acts on it in toLoad.
 */
package com.allavan.common.connection.mbean;

import com.allavan.common.config.mbean.IConfigModel;

/**
 * connection配置模型实现
 * 
 */
public class ConnectionConfigModel implements IConfigModel{

    private static final long serialVersionUID = 6541129649170826040L;

    /**
     * Master leak switch: while it is false, toLoad also ignores unClosedStatement and
     * unClosedResultSet.
     */
    private boolean unClosedConn;

    private boolean stackConn;

    /**
     * Takes effect in toLoad only while unClosedConn is true.
     */
    private boolean unClosedStatement;

    private boolean stackStatement;

    /**
     * Takes effect in toLoad only while both unClosedConn and unClosedStatement are true.
     */
    private boolean unClosedResultSet;

    private boolean stackResultSet; // 通知事件中是否包含堆栈信息

    private boolean isLogSqlExcTimes; // 记录sql执行次数

    private boolean isLogSqlTime;   //记录sql执行时间

    /**
     * The default of 0 already enables timeout logging, because toLoad adds it for any value of
     * zero or more; only a negative value disables it.
     */
    private long logSqlWhenTimeout;//记录timeout时的时间

    private boolean isLogActiveConnNum; //记录活动连接数

    public boolean isUnClosedConn() {
        return unClosedConn;
    }

    public void setUnClosedConn(boolean unClosedConn) {
        this.unClosedConn = unClosedConn;
    }

    public boolean isStackConn() {
        return stackConn;
    }

    public void setStackConn(boolean stackConn) {
        this.stackConn = stackConn;
    }

    public boolean isUnClosedStatement() {
        return unClosedStatement;
    }

    public void setUnClosedStatement(boolean unClosedStatement) {
        this.unClosedStatement = unClosedStatement;
    }

    public boolean isStackStatement() {
        return stackStatement;
    }

    public void setStackStatement(boolean stackStatement) {
        this.stackStatement = stackStatement;
    }

    public boolean isUnClosedResultSet() {
        return unClosedResultSet;
    }

    public void setUnClosedResultSet(boolean unClosedResultSet) {
        this.unClosedResultSet = unClosedResultSet;
    }

    public boolean isStackResultSet() {
        return stackResultSet;
    }

    public void setStackResultSet(boolean stackResultSet) {
        this.stackResultSet = stackResultSet;
    }

    public boolean isLogSqlExcTimes() {
        return isLogSqlExcTimes;
    }

    public void setLogSqlExcTimes(boolean isLogSqlExcTimes) {
        this.isLogSqlExcTimes = isLogSqlExcTimes;
    }

    public long getLogSqlWhenTimeout() {
        return logSqlWhenTimeout;
    }

    public void setLogSqlWhenTimeout(long logSqlWhenTimeout) {
        this.logSqlWhenTimeout = logSqlWhenTimeout;
    }

    public boolean isLogActiveConnNum() {
        return isLogActiveConnNum;
    }

    public void setLogActiveConnNum(boolean isLogActiveConnNum) {
        this.isLogActiveConnNum = isLogActiveConnNum;
    }

    public boolean isLogSqlTime() {
        return isLogSqlTime;
    }

    public void setLogSqlTime(boolean isLogSqlTime) {
        this.isLogSqlTime = isLogSqlTime;
    }
}
