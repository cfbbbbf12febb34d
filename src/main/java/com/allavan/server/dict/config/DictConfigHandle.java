/*
 * Converts between a dictionary configuration model and the first configuration module in both
 * directions, and hands loaded models to DictManager. toModel reads the "Dict-Factory" group as a
 * name-to-class map and the "Cache" group's UseCache flag. toModule writes the same two groups
 * back from a model.
 */
package com.allavan.server.dict.config;

import com.allavan.common.config.mbean.AbstractConfigurationHandler;
import com.allavan.infra.config.Configuration;
import com.allavan.server.dict.DictManager;

import java.util.Map;

public class DictConfigHandle extends AbstractConfigurationHandler<DictConfigModel> {

	public DictConfigHandle(Configuration[] configs) {

		super(configs);

	}

	public DictConfigHandle(String[] fileLoactions) {

		super(fileLoactions);

	}

	@Override
	public DictConfigModel toModel(Configuration.Module[] modules) {
		// Only the first module is used, so the array must be non-empty and both groups must
		// exist, or the group lookups throw NullPointerException.
		Configuration.Module dictModule = modules[0];
		Configuration.Group dictFactory = dictModule.getGroup("Dict-Factory");
		DictConfigModel dm = new DictConfigModel();		
		dm.setFactorys(dictFactory.toMapValues());
		Configuration.Group dictCache = dictModule.getGroup("Cache");
		// Boolean.parseBoolean yields false for a missing value or any text other than "true" in
		// any letter case.
		dm.setUseCacher(Boolean.parseBoolean(dictCache.getConfigValue("UseCache")));
		return dm;
	}

	@Override
	public void toModule(DictConfigModel model, Configuration.Module[] modules) {

		if (model == null) {

			return;

		}

		Configuration.Module dictModule = modules[0];
		// Deleting and re-adding the group drops factories that are no longer in the model, so the
		// group mirrors the map exactly; a null map leaves the group empty.
		dictModule.deleteGroup("Dict-Factory");
		dictModule.addGroup("Dict-Factory");
		Configuration.Group dictFactoryGroup = dictModule.getGroup("Dict-Factory");
		Map<String, String> factories = model.getFactorys();
		if(factories != null){
			
			for (String factoryName : factories.keySet()) {
				
				String factoryClassName = factories.get(factoryName);
				dictFactoryGroup.addValue(factoryName, factoryClassName);
				
			}			
			
		}
		
		Configuration.Group dictCache = dictModule.getGroup("Cache");
		// Appending "" writes "true" or "false", which toModel parses back to the same flag.
		dictCache.setValue("UseCache", model.isUseCacher() + "");
		
	}

	@Override
	public void toLoad(DictConfigModel model) {
		
		DictManager.registerDictConfigModelWithoutLoad(model);
		
	}

	@Override
	public void toUnload() {}

}
