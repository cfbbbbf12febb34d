/*
 * Maps the transaction-manager configuration module to a TxManagerConfigModel and back, and on
 * load builds the transaction manager for the running application server. toLoad picks the group
 * whose name matches the detected server type and instantiates its provider class by reflection.
 * It configures the provider and caches the resulting manager under "Default". For the default
 * server type it also publishes the group through TransactionManagerHelper.
 */
package com.allavan.common.transaction.mbean;

import com.allavan.common.config.mbean.AbstractConfigurationHandler;
import com.allavan.common.transaction.ITransactionManager;
import com.allavan.infra.config.Configuration;
import com.allavan.runtime.core.TraceLoggerFactory;
import com.allavan.system.ServerContext;
import com.allavan.system.logging.Logger;
import com.peldelia.ext.common.transaction.ITransactionManagerProvider;
import com.peldelia.ext.common.transaction.TransactionManagerCacher;
import com.peldelia.ext.common.transaction.TransactionManagerHelper;

import java.util.Collection;
import java.util.Map;

public class TxManagerConfigHandler extends
		AbstractConfigurationHandler<TxManagerConfigModel> {
	private static Logger logger = TraceLoggerFactory
			.getLogger(TxManagerConfigHandler.class);

	public TxManagerConfigHandler(String[] fileLoactions) {
		super(fileLoactions);
	}

	public TxManagerConfigHandler(Configuration[] configs) {
		super(configs);
	}

	@Override
	public void toLoad(TxManagerConfigModel model) {
		// Cleared first, so a group published by an earlier load does not remain when the server
		// type is not default or its provider fails.
		TransactionManagerHelper.setTxManagerConfigGroup(null);
		
		String serverType = getServerType();
		
		for (Map.Entry<String, TxManagerConfigModel.TxManagerConfigGroup> entry : model
				.getTxManagerConfigGroups().entrySet()) {
			String groupName = entry.getKey();

			// Example: an app server type of "JBoss AS" becomes "jboss", which matches a group
			// named "Jboss" ignoring case.
			if (groupName.equalsIgnoreCase(serverType)) {
				try {
					TxManagerConfigModel.TxManagerConfigGroup configGroup = entry
							.getValue();
					ITransactionManagerProvider provider = (ITransactionManagerProvider) Class
							.forName(configGroup.getProvider()).newInstance();
					provider.configure(configGroup);
					provider.afterPropertiesSet();

					ITransactionManager manager = provider
							.getTransactionManager();
					TransactionManagerCacher.put("Default", manager);
					
					if (serverType.equalsIgnoreCase("default")) {
						TransactionManagerHelper.setTxManagerConfigGroup(configGroup);
					}
					
				} catch (Throwable e) {
					logger.error(e);
				}
			}
		}
	}

	@Override
	public void toUnload() {
	}

	@Override
	public TxManagerConfigModel toModel(Configuration.Module[] modules) {
		TxManagerConfigModel model = new TxManagerConfigModel();

		Configuration.Module module = modules[0];//只取第一个module
		
		Map<String, Configuration.Group> groups = module.getGroups();

		// Every group of the first module becomes a config group whatever its name; matching
		// against the server type happens only in toLoad.
		for (Map.Entry<String, Configuration.Group> entry : groups.entrySet()) {
			String groupName = entry.getKey();
			Configuration.Group group = entry.getValue();

			TxManagerConfigModel.TxManagerConfigGroup configGroup = new TxManagerConfigModel.TxManagerConfigGroup();
			configGroup.setGroupName(groupName);
			configGroup.setProvider(group.getConfigValue("Provider"));
			configGroup.setPropagation(group.getConfigValue("Propagation"));
			configGroup.setIsolation(group.getConfigValue("Isolation"));
			configGroup.setTransactionmanager(group.getConfigValue("TransactionManager"));
			configGroup.setUsertransaction(group.getConfigValue("UserTransaction"));
			
			model.addTxManagerConfigGroup(configGroup);
		}

		return model;
	}


	@Override
	public void toModule(TxManagerConfigModel model, Configuration.Module[] modules) {
		Configuration.Module module = modules[0]; //只取第一个module
		
		Collection<TxManagerConfigModel.TxManagerConfigGroup> groups = model
				.getTxManagerConfigGroups().values();
		for (TxManagerConfigModel.TxManagerConfigGroup group : groups) {
			module.setValue(group.getGroupName(), "Provider", group
					.getProvider());
			module.setValue(group.getGroupName(), "Propagation", group
					.getPropagation());
			module.setValue(group.getGroupName(), "Isolation", group
					.getIsolation());
			// Only a group named exactly "Jboss", case-sensitive, gets its TransactionManager and
			// UserTransaction values written to the module.
			if ("Jboss".equals(group.getGroupName())) {
				module.setValue(group.getGroupName(), "TransactionManager", group
						.getTransactionmanager());
				module.setValue(group.getGroupName(), "UserTransaction", group
						.getUsertransaction());
			}
		}
	}
	
	/**
	 * Kept in lower case because they are matched against the lowercased server type; they are
	 * checked in this order and the first substring match wins.
	 */
	private static final String[] SERVER_TYPES = {"jboss", "weblogic", "websphere"};
	
	private String getServerType() {
		//UnitTest
		if ("true".equals(System.getProperty("com.peldelia.inner.flag.uinttest"))) {
			return "Default";
		}
		
		String serverType = ServerContext.getInstance().getAppServerType();
		
		// Both "Default" here and the lower-case "default" returned for an unrecognised server
		// match a group named default in toLoad, which compares ignoring case.
		if (serverType == null) {
			return "Default";
		}
		
		int length = SERVER_TYPES.length;
		
		for (int i = 0; i < length; i++) {
			if (serverType.toLowerCase().indexOf(SERVER_TYPES[i]) >= 0) {
				return SERVER_TYPES[i];
			}
		}
		
		return "default";
	}
}
