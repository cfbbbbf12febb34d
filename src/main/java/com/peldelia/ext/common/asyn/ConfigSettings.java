package com.peldelia.ext.common.asyn;

/**
 * 异步调用的配置。
 */
public abstract class ConfigSettings {

    /** 线程池大小 */
    public abstract int getThreadPoolCount();

    /** 是否编组异步调用 */
    public abstract boolean isMarshall();

    /** 编组实现 */
    public abstract String getMarshalerImpl();
}
