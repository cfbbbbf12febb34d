/*
 * Loads a contribution's data source aliases from the "Reference" group of its configuration
 * module and registers them in DataSourceReference under the current contribution name. toModel
 * copies the group's alias-to-name pairs into a ContributionDataSourceConfigModel, toLoad
 * registers each pair, and toModule rewrites the module from the model. DataSourceHelper later
 * resolves contribution aliases through these registrations.
 */
package com.allavan.common.connection.mbean;

import com.allavan.common.config.mbean.AbstractConfigurationHandler;
import com.allavan.common.config.mbean.IContributionConfigHandler;
import com.allavan.infra.config.Configuration;
import com.allavan.runtime.core.TraceLoggerFactory;
import com.allavan.system.logging.Logger;
import com.peldelia.common.connection.impl.datasource.DataSourceReference;

import java.util.Map;

/**
 * ContributionDataSource配置管理器
 */
public class ContributionDataSourceConfigHandler
    extends AbstractConfigurationHandler<ContributionDataSourceConfigModel>
    implements IContributionConfigHandler {
    private static Logger logger=TraceLoggerFactory.getLogger(ContributionDataSourceConfigHandler.class);

    /**
     * construct instance
     * @param fileLoactions config file locations
     */
    public ContributionDataSourceConfigHandler(String[] fileLoactions) {
        super(fileLoactions, ContributionDataSourceConfigHandler.class);
    }

    /**
     * construct instance
     * @param configs config instances
     */
    public ContributionDataSourceConfigHandler(Configuration[] configs) {
        super(configs, ContributionDataSourceConfigHandler.class);
    }        

    @Override
    public void toLoad(ContributionDataSourceConfigModel model) {
        Map<String, String> references = model.getReferences();
        for (Map.Entry<String, String> entry : references.entrySet()) {
            // Each pair is registered together with getCurrentContributionName(), the contribution
            // this handler is loading for.
            DataSourceReference.putDataSourceReference(getCurrentContributionName(), entry.getKey(), entry.getValue());
        }
    }

    @Override
    public ContributionDataSourceConfigModel toModel(Configuration.Module[] modules) {
        long begin=System.currentTimeMillis();
        logger.debug("ContributionDataSourceConfigHandler toModel begin.");
        ContributionDataSourceConfigModel model = new ContributionDataSourceConfigModel();
        Configuration.Module module = modules[0];
        // Only the first module and its Reference group are read, and each entry becomes one alias
        // mapping.
        Configuration.Group group = module.getGroup("Reference");
        Map<String, String> values = group.toMapValues();
        for (Map.Entry<String, String> entry : values.entrySet()) {
            model.addDataSourceRef(entry.getKey(), entry.getValue());
        }
        logger.debug("ContributionDataSourceConfigHandler toModel end.("+(System.currentTimeMillis()-begin)+")");

        return model;
    }

    @Override
    public void toModule(ContributionDataSourceConfigModel model,
        com.allavan.infra.config.Configuration.Module[] modules) {
        long begin=System.currentTimeMillis();
        logger.debug("ContributionDataSourceConfigHandler toModule begin.");
        Configuration.Module module = modules[0];
        // All groups are deleted first, so the module ends up holding exactly the model's
        // references under Reference. Any other group in it is lost, and removed aliases don't
        // linger.
        String[] groupNames = module.groupNames();
        for (String groupName : groupNames) {
            module.deleteGroup(groupName);
        }
        Map<String, String> references = model.getReferences();
        for (Map.Entry<String, String> entry : references.entrySet()) {
            module.setValue("Reference", entry.getKey(), entry.getValue());
        }
        logger.debug("ContributionDataSourceConfigHandler toModule end.("+(System.currentTimeMillis()-begin)+")");
    }

    /**
     * Nothing is removed from DataSourceReference on unload, so registered aliases stay in place.
     */
    @Override
    public void toUnload() {
        // ignore
    }

}
