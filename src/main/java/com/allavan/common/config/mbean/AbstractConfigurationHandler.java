/*
 * Base class for configuration handlers that read and write a fixed set of Configuration files. Of
 * all modules in those files, it works only on those whose handler attribute equals the handler
 * class name, which defaults to the runtime class. doLoad gives those modules to the subclass's
 * toModel. doSave lets toModule write into them and then saves each file that holds one. doApply
 * forwards to toLoad. start and stop are empty hooks a subclass may override; Config calls them
 * around registration.
 */
package com.allavan.common.config.mbean;

import com.allavan.data.datacontext.DataContextManager;
import com.allavan.infra.config.Configuration;
import com.allavan.runtime.resource.ContributionMetaData;
import com.peldelia.common.config.impl.ConfigurationRegister;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 基于配置文件的配置处理器：在给定的配置中找出handler属性为本处理器类名的模块。
 */
public abstract class AbstractConfigurationHandler<T extends IConfigModel> implements IConfigHandler<T> {

    /**
     * Never null after construction, because a null argument becomes an empty array. It is
     * protected, so a subclass that replaces it changes which modules later calls see.
     */
    protected Configuration[] _configs;

    private final String handlerClassName;

    public AbstractConfigurationHandler(Configuration[] configs) {
        this(configs, null);
    }

    public AbstractConfigurationHandler(String[] fileLocations) {
        this(fileLocations, null);
    }

    public AbstractConfigurationHandler(String[] fileLocations, Class<?> handlerClass) {
        this(toConfigurations(fileLocations), handlerClass);
    }

    public AbstractConfigurationHandler(Configuration[] configs, Class<?> handlerClass) {
        this._configs = configs == null ? new Configuration[0] : configs;
        // With no class given, the name is that of the concrete subclass, so a file's module must
        // name exactly that class to be picked up.
        this.handlerClassName = (handlerClass == null ? getClass() : handlerClass).getName();
    }

    /**
     * Locations for which initConfiguration returns null are dropped, so the result can be shorter
     * than the input. A null input gives an empty array.
     */
    private static Configuration[] toConfigurations(String[] fileLocations) {
        List<Configuration> configs = new ArrayList<Configuration>();
        if (fileLocations != null) {
            for (String fileLocation : fileLocations) {
                Configuration config = Configuration.initConfiguration(fileLocation);
                if (config != null) {
                    configs.add(config);
                }
            }
        }
        return configs.toArray(new Configuration[0]);
    }

    public abstract T toModel(Configuration.Module[] modules);

    public abstract void toModule(T model, Configuration.Module[] modules);

    public abstract void toLoad(T model);

    public abstract void toUnload();

    public void start(T model) {
    }

    public void stop(T model) {
    }

    public T doLoad() {
        return toModel(getModules());
    }

    /**
     * toModule writes into the matched modules first. The inner break means a file is saved at
     * most once even if several of its modules match, and files with no match are not saved.
     */
    public void doSave(T model) {
        toModule(model, getModules());
        for (Configuration config : _configs) {
            for (Configuration.Module module : config.getModules()) {
                if (handlerClassName.equals(module.getHandler())) {
                    config.save();
                    break;
                }
            }
        }
    }

    public void doApply(T model) {
        toLoad(model);
    }

    /**
     * Collects matches in file order, and module order within each file. The result is empty when
     * nothing matches, so toModel implementations receive an empty array in that case.
     */
    private Configuration.Module[] getModules() {
        List<Configuration.Module> modules = new ArrayList<Configuration.Module>();
        for (Configuration config : _configs) {
            for (Configuration.Module module : config.getModules()) {
                if (handlerClassName.equals(module.getHandler())) {
                    modules.add(module);
                }
            }
        }
        return modules.toArray(new Configuration.Module[0]);
    }

    protected String getConfigDirPath() {
        // Only the first configuration's file decides the directory; with no configurations the
        // result is null.
        if (_configs.length == 0) {
            return null;
        }
        return new File(_configs[0].getFileLocation()).getParent();
    }

    /**
     * First looks for a registered configuration whose ID carries the contribution prefix and
     * which is the very same object as one of ours, compared with ==. It returns that ID with the
     * prefix cut off: the prefix followed by orders gives orders. Only if nothing matches does it
     * fall back to the current context's contribution metadata, returning null when that is
     * absent.
     */
    protected String getCurrentContributionName() {
        for (String configID : ConfigurationRegister.keySet()) {
            if (configID.startsWith(ConfigurationRegister.CONTRIBUTION_CONFIG_ID_PREFIX)) {
                Configuration config = ConfigurationRegister.getConfiguration(configID);
                for (Configuration c : _configs) {
                    if (c == config) {
                        return configID.substring(ConfigurationRegister.CONTRIBUTION_CONFIG_ID_PREFIX.length());
                    }
                }
            }
        }
        ContributionMetaData meta = DataContextManager.current().getContributionMetaData();
        return meta == null ? null : meta.getName();
    }
}
