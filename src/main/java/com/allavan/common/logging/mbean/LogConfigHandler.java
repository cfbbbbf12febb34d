/*
 * Wraps a Log4jConfiguration built from one log4j file path and moves a LogConfigModel in and out
 * of it. doLoad attaches a fresh model and reloads the file into it, and doSave writes a model to
 * the file. doApply pushes a model into each registered LogRepository whose config file matches
 * this configuration's file name, without touching the file.
 */
package com.allavan.common.logging.mbean;

import com.allavan.common.config.mbean.IConfigHandler;
import com.allavan.system.logging.Log4jConfiguration;
import com.allavan.system.logging.LogRepository;
import com.peldelia.ext.system.logging.LogRepositoryWeakMap;

import java.util.HashSet;
import java.util.Set;

public class LogConfigHandler implements IConfigHandler<LogConfigModel> {
    Log4jConfiguration _configuration;

    public LogConfigHandler(String configFileLocation) {
        _configuration = Log4jConfiguration.create(configFileLocation);
    }

    public LogConfigModel doLoad() {
        return toLogConfigModel(_configuration);
    }

    private LogConfigModel toLogConfigModel(Log4jConfiguration configuration) {
        LogConfigModel model = new LogConfigModel();
        if (configuration != null) {
            // The model is attached before reload so the reload fills this new instance, which is
            // then read back.
            configuration.setLogConfigModel(model);
            configuration.reload();
        }
        return (LogConfigModel) configuration.getLogConfigModel();
    }

    /**
     * 保存配置。
     */
    public void doSave(LogConfigModel model) {
        _configuration.setLogConfigModel(model);
        _configuration.save();
    }

    /**
     * 应用某一份新的描述信息（但是不更新底层配置文件）。
     */
    public void doApply(LogConfigModel model) {
        _configuration.setLogConfigModel(model);
        for (LogRepository r : findLogRepository(_configuration.getLogConfigFileName())) {
            _configuration.apply(r);
        }
    }

    private LogRepository[] findLogRepository(String fileLocation) {
        if (fileLocation == null) {
            return new LogRepository[0];
        }
        // Scans every entry of the shared repository map, and the set drops a repository
        // registered under more than one ID. A null file name yields an empty array, so doApply
        // then does nothing.
        Set<LogRepository> rs = new HashSet<LogRepository>();
        for (String configID : LogRepositoryWeakMap.keySet()) {
            LogRepository r = LogRepositoryWeakMap.get(configID);
            if (fileLocation.equals(r.getLogConfigFile())) {
                rs.add(r);
            }
        }
        return rs.toArray(new LogRepository[0]);
    }
}
