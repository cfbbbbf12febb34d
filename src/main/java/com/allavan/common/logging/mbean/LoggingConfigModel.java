package com.allavan.common.logging.mbean;

import com.allavan.common.config.mbean.IConfigModel;

/**
 * logging配置模型信息
 */
public class LoggingConfigModel implements IConfigModel {
    
    private static final long serialVersionUID = 3069367058690090760L;
    
    /*系统框架日志 NDC全局开关*/
    private Boolean sysPrintContextFlag;
    /*引擎日志 NDC全局开关*/
    private Boolean enginePrintContextFlag;
    /**
     * @return the sysPrintContextFlag
     */
    public Boolean getSysPrintContextFlag() {
        return sysPrintContextFlag;
    }
    /**
     * @param sysPrintContextFlag the sysPrintContextFlag to set
     */
    public void setSysPrintContextFlag(Boolean sysPrintContextFlag) {
        this.sysPrintContextFlag = sysPrintContextFlag;
    }
    /**
     * @return the enginePrintContextFlag
     */
    public Boolean getEnginePrintContextFlag() {
        return enginePrintContextFlag;
    }
    /**
     * @param enginePrintContextFlag the enginePrintContextFlag to set
     */
    public void setEnginePrintContextFlag(Boolean enginePrintContextFlag) {
        this.enginePrintContextFlag = enginePrintContextFlag;
    }

}
