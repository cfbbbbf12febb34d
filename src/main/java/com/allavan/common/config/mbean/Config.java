/*
 * JMX MBean wrapping one configuration handler. getModel loads freshly from the handler, save
 * writes, and apply makes a model take effect and remembers it. On registration it loads, runs the
 * start hook and applies; after deregistration it runs stop with the remembered model and then
 * unloads. The start, stop and unload steps run only when the handler is an
 * AbstractConfigurationHandler.
 */
package com.allavan.common.config.mbean;

import javax.management.MBeanRegistration;
import javax.management.MBeanServer;
import javax.management.ObjectName;

/**
 * 包装一个配置处理器的MBean；注册时加载并应用配置，注销时卸载。
 */
@SuppressWarnings({ "rawtypes", "unchecked" })
public class Config implements ConfigMBean, MBeanRegistration {

    private final IConfigHandler handler;

    // The last model loaded at registration or applied since; it is handed to stop after
    // deregistration.
    private IConfigModel model;

    public Config(IConfigHandler<?> handler) {
        this.handler = handler;
    }

    // A handler-less instance fails its operations with IllegalStateException instead of
    // NullPointerException.
    private IConfigHandler handler() {
        if (handler == null) {
            throw new IllegalStateException("no config handler for this MBean");
        }
        return handler;
    }

    public IConfigModel getModel() {
        return handler().doLoad();
    }

    public void save(IConfigModel model) {
        handler().doSave(model);
    }

    public void apply(IConfigModel model) {
        handler().doApply(model);
        // Recorded only after doApply returns, so a failed apply keeps the previous model.
        this.model = model;
    }

    public void saveAndApply(IConfigModel model) {
        // Saving comes first, so an exception while saving leaves the model unapplied.
        save(model);
        apply(model);
    }

    public void reload() {
        apply(getModel());
    }

    public ObjectName preRegister(MBeanServer server, ObjectName name) throws Exception {
        // Without a handler, registration still succeeds with nothing loaded. The given name is
        // always returned unchanged.
        if (handler != null) {
            model = handler.doLoad();
            if (handler instanceof AbstractConfigurationHandler) {
                ((AbstractConfigurationHandler) handler).start(model);
            }
            handler.doApply(model);
        }
        return name;
    }

    public void postRegister(Boolean registrationDone) {
    }

    public void preDeregister() throws Exception {
    }

    public void postDeregister() {
        if (handler instanceof AbstractConfigurationHandler) {
            ((AbstractConfigurationHandler) handler).stop(model);
            ((AbstractConfigurationHandler) handler).toUnload();
        }
    }
}
