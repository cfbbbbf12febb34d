/*
 * Immutable carrier of the user configuration; ApplicationStarter builds one for each start and
 * stop call and passes it to every listener.
 */
package com.allavan.runtime.core;

import com.allavan.infra.config.Configuration;

/**
 * 应用启动和停止事件。
 */
public class RuntimeEvent {

    private final Configuration userConfiguration;

    public RuntimeEvent(Configuration userConfiguration) {
        this.userConfiguration = userConfiguration;
    }

    public Configuration getUserConfiguration() {
        return userConfiguration;
    }
}
