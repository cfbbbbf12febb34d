/*
 * Records one tracked connection or statement: an id, a captured stack text, the owning data
 * source name and the creation time, stamped when the object is constructed.
 */
package com.allavan.common.connection.mbean;

import java.io.Serializable;

/**
 * 连接/语句统计bean
 */
public class ConnectionStatBean implements Serializable , IStackTrackBean{
    private static final long serialVersionUID = 4530278160132302810L;
    private String id; // connection hashcode
    private String stackTrack; // 堆栈信息 
    private long createdMillis= System.currentTimeMillis(); //创建时间
    private String dataSourceName;
    public long getCreatedMillis() {
        return createdMillis;
    }
    public String getId() {
        return id;
    }
    public void setId(String id) {
        this.id = id;
    }
    public String getStackTrack() {
        return stackTrack;
    }
    public void setStackTrack(String exceptionTrack) {
        this.stackTrack = exceptionTrack;
    }
    /**
     * @see IStackTrackBean#clear()
     */
    @Override
    public void clear() {
        // Resets the id, the stack and the creation time to null and 0, but leaves dataSourceName
        // as it was.
        this.id=null;
        this.stackTrack=null;
        this.createdMillis=0;
    }
    public String getDataSourceName() {
        return dataSourceName;
    }
    public void setDataSourceName(String dataSourceName) {
        this.dataSourceName = dataSourceName;
    }
}
