/*
 * JMX operations to load, save, apply, save then apply, and reload a configuration model.
 */
package com.allavan.common.config.mbean;

/**
 * 配置MBean：读取、保存、应用配置模型。
 */
public interface ConfigMBean {

    IConfigModel getModel();

    void save(IConfigModel model);

    void apply(IConfigModel model);

    void saveAndApply(IConfigModel model);

    void reload();
}
