/*
 * Translates the first module's "Loading" and "Monitor" groups into a RuntimeConfigModel
 * (lazy-loading flag, monitor interval, exclude pattern) and writes such a model back, storing
 * unset values as empty strings. toLoad and toUnload do nothing.
 */
package com.allavan.common.config.mbean;

import com.allavan.infra.config.Configuration;

public class RuntimeConfigHandler extends AbstractConfigurationHandler<RuntimeConfigModel> {

    public RuntimeConfigHandler(String[] fileLoactions) {
        super(fileLoactions);
    }

    public RuntimeConfigHandler(Configuration[] configs) {
        super(configs);
    }

    @Override
    public RuntimeConfigModel toModel(Configuration.Module[] modules) {
        // Without a module there is nothing to read, so callers receive null instead of an empty
        // model.
        if (modules == null || modules.length == 0) {
            return null;
        }
        RuntimeConfigModel model = new RuntimeConfigModel();
        String lazyLoadingFlag = modules[0].getConfigValue("Loading", "Lazy");
        if (lazyLoadingFlag == null) {
            model.setLazyLoadingFlag(null);
        } else {
            // Boolean.valueOf yields true only for "true" in any letter case, so "yes" or "1"
            // become false. A missing key keeps the flag null, meaning unset.
            model.setLazyLoadingFlag(Boolean.valueOf(lazyLoadingFlag));
        }

        String monitorInterval = modules[0].getConfigValue("Monitor", "Interval");
        // A missing or non-numeric interval, such as null or "5s", is swallowed, and the model
        // keeps its default of 0.
        try {
            model.setMonitorInterval(Integer.parseInt(monitorInterval));
        } catch (Throwable ignore) {
        }

        String monitorExclude = modules[0].getConfigValue("Monitor", "Exclude");
        model.setMonitorExclude(monitorExclude);

        return model;
    }

    @Override
    public void toModule(RuntimeConfigModel model, Configuration.Module[] modules) {
        if (modules == null || modules.length == 0) {
            return;
        }
        if (model != null) {
            // Null model fields are stored as "" rather than skipped, which clears any earlier
            // value.
            if (model.getLazyLoadingFlag() == null) {
                modules[0].setValue("Loading", "Lazy", "");
            } else {
                modules[0].setValue("Loading", "Lazy", model.getLazyLoadingFlag().toString());
            }

            // Zero means no interval and is stored as "". Reading "" back makes parseInt fail, and
            // toModel yields 0 again.
            if (model.getMonitorInterval() == 0) {
                modules[0].setValue("Monitor", "Interval", "");
            } else {
                modules[0].setValue("Monitor", "Interval", model.getMonitorInterval() + "");
            }

            if (model.getMonitorExclude() == null) {
                modules[0].setValue("Monitor", "Exclude", "");
            } else {
                modules[0].setValue("Monitor", "Exclude", model.getMonitorExclude());
            }

        }
    }

    @Override
    public void toLoad(RuntimeConfigModel model) {
    }

    @Override
    public void toUnload() {
    }
}
