/*
 * Converts the "Default" group of the first configuration module into an EnvironmentConfigModel
 * and back. Three known keys (date-time format, date format, thread pool count) become typed model
 * fields, and every remaining key travels in the model's generic key/value map. toLoad pushes a
 * model into the "System" module of the system configuration through toModule, and toUnload does
 * nothing.
 */
package com.allavan.common.config.mbean;

import com.allavan.common.config.ConfigurationFactory;
import com.allavan.infra.config.Configuration;

public class EnvironmentConfigHandler extends AbstractConfigurationHandler<EnvironmentConfigModel> {

    public EnvironmentConfigHandler(Configuration[] configs) {
        super(configs);
    }

    public EnvironmentConfigHandler(String[] fileLoactions) {
        super(fileLoactions);
    }

    @Override
    public EnvironmentConfigModel toModel(Configuration.Module[] modules) {
        EnvironmentConfigModel model = new EnvironmentConfigModel();
        // Only modules[0] is read. The deletions further down act on the object returned by
        // clone(), not on the group fetched from the module, and they leave the leftover loop with
        // only the untyped keys.
        Configuration.Group group = modules[0].getGroup("Default").clone();
        String dateTimeFormat = group.getConfigValue("DateTimeFormat");
        if (dateTimeFormat != null) {
            model.setDateTimeFormat(dateTimeFormat);
        }
        String dateFormat = group.getConfigValue("DateFormat");
        if (dateFormat != null) {
            model.setDateFormat(dateFormat);
        }
        String threadPoolCount = group.getConfigValue("ThreadPoolCount");
        if (threadPoolCount != null) {
            // A non-numeric value such as "ten" makes Integer.parseInt throw NumberFormatException
            // out of toModel.
            model.setThreadPoolCount(Integer.parseInt(threadPoolCount));
        }

        group.deleteValue("DateTimeFormat");
        group.deleteValue("DateFormat");
        group.deleteValue("ThreadPoolCount");

        // 其余配置项按原来的key放入模型
        for (String key : group.valueNames()) {
            model.put(key, group.getConfigValue(key));
        }
        return model;
    }

    @Override
    public void toModule(EnvironmentConfigModel model, Configuration.Module[] modules) {
        // Writes go straight into the module's own "Default" group, not a clone.
        Configuration.Group group = modules[0].getGroup("Default");
        // A null model writes nothing, and a null format leaves the stored value as it was.
        if (model != null) {
            if (model.getDateTimeFormat() != null) {
                group.setValue("DateTimeFormat", model.getDateTimeFormat());
            }
            if (model.getDateFormat() != null) {
                group.setValue("DateFormat", model.getDateFormat());
            }
            // Zero or a negative count is treated as unset and leaves any stored ThreadPoolCount
            // untouched; 8 would be written as "8".
            if (model.getThreadPoolCount() > 0) {
                group.setValue("ThreadPoolCount", String.valueOf(model.getThreadPoolCount()));
            }

            // Each extra key from the model is written under its own name, mirroring the leftover
            // loop in toModel.
            for (String key : model.otherKeySet()) {
                group.setValue(key, model.get(key));
            }
        }

    }

    @Override
    public void toLoad(EnvironmentConfigModel model) {
        Configuration sysconfig = ConfigurationFactory.getSystemConfiguration();
        Configuration.Module module = sysconfig.getModule("System");
        this.toModule(model, new Configuration.Module[] { module });
    }

    @Override
    public void toUnload() {
    }
}
