/*
 * Converts the two IsPrintContext switches, SysLogger and EngineLogger, between the first
 * configuration module and a LoggingConfigModel, and pushes them into LoggerContext. toModel reads
 * the strings into tri-state Boolean fields. toModule writes back only the fields that are set.
 * toLoad enables or disables context printing for each logger, and toUnload turns both off. The
 * base handler is given either parsed Configuration objects or file locations.
 */
package com.allavan.common.logging.mbean;

import com.allavan.common.config.mbean.AbstractConfigurationHandler;
import com.allavan.infra.config.Configuration;
import com.peldelia.ext.common.logging.LoggerContext;

public class AppLoggingConfigHandler extends AbstractConfigurationHandler<LoggingConfigModel> {

    public AppLoggingConfigHandler(Configuration[] configs) {
        super(configs);
    }
    
    public AppLoggingConfigHandler(String[] fileLoactions) {
        super(fileLoactions);
    }
    
    @Override
    public LoggingConfigModel toModel(Configuration.Module[] modules) {
        LoggingConfigModel model = new LoggingConfigModel();
        
        // SysLogger
        String flag = modules[0].getConfigValue("IsPrintContext", "SysLogger");
        if (flag == null) {
            model.setSysPrintContextFlag(null);
        } else {
            model.setSysPrintContextFlag(Boolean.parseBoolean(flag));
        }
        
        // EngineLogger
        flag = modules[0].getConfigValue("IsPrintContext", "EngineLogger");
        if (flag == null) {
            model.setEnginePrintContextFlag(null);
        } else {
            model.setEnginePrintContextFlag(Boolean.parseBoolean(flag));
        }
        
        return model;
    }
    
    @Override
    public void toModule(LoggingConfigModel model, Configuration.Module[] modules) {
        if(model != null) {
            // Null flags are skipped, leaving whatever the module already holds for that key.
            if (model.getSysPrintContextFlag() != null) {
                modules[0].setValue("IsPrintContext", "SysLogger", String.valueOf(model.getSysPrintContextFlag()));
            }
            if (model.getEnginePrintContextFlag() != null) {
                modules[0].setValue("IsPrintContext", "EngineLogger", String.valueOf(model.getEnginePrintContextFlag()));
            }
        }
    }

    
    @Override
    public void toLoad(LoggingConfigModel model) {
        if (model != null) {
            // sys logger context
            if (model.getSysPrintContextFlag() == null) {
                LoggerContext.setSysLoggerContextEnabled(false);
            } else {
                LoggerContext.setSysLoggerContextEnabled(model.getSysPrintContextFlag());
            };
            // engine logger context
            if (model.getEnginePrintContextFlag() == null) {
                LoggerContext.setEngineLoggerContextEnabled(false);
            } else {
                LoggerContext.setEngineLoggerContextEnabled(model.getEnginePrintContextFlag());
            }
        }
    }
    
    @Override
    public void toUnload() {
        LoggerContext.setSysLoggerContextEnabled(false);
        LoggerContext.setEngineLoggerContextEnabled(false);
    }

}
