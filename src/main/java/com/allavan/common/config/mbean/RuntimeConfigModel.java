package com.allavan.common.config.mbean;

/**
 * Holds the runtime settings that RuntimeConfigHandler maps to the "Loading" and "Monitor" groups.
 */
public class RuntimeConfigModel implements IConfigModel {

    private static final long serialVersionUID = 1L;

    /**
     * Boolean rather than boolean, so null can stand for an absent Lazy value.
     */
    private Boolean     lazyLoadingFlag;

    /**
     * 0 means no interval is configured. RuntimeConfigHandler writes it as an empty value.
     */
    private int         monitorInterval = 0;

    private String      monitorExclude;

    /**
     * @return the lazyLoadingFlag
     */
    public Boolean getLazyLoadingFlag() {
        return lazyLoadingFlag;
    }

    /**
     * @param lazyLoadingFlag
     *            the lazyLoadingFlag to set
     */
    public void setLazyLoadingFlag(Boolean lazyLoadingFlag) {
        this.lazyLoadingFlag = lazyLoadingFlag;
    }

    /**
     * @return the monitorInterval
     */
    public int getMonitorInterval() {
        return this.monitorInterval;
    }

    /**
     * @param monitorInterval
     *            the monitorInterval to set
     */
    public void setMonitorInterval(int monitorInterval) {
        this.monitorInterval = monitorInterval;
    }

    /**
     * @return the monitorExclude
     */
    public String getMonitorExclude() {
        return monitorExclude;
    }

    /**
     * @param monitorExclude
     *            the monitorExclude to set
     */
    public void setMonitorExclude(String monitorExclude) {
        this.monitorExclude = monitorExclude;
    }

}
