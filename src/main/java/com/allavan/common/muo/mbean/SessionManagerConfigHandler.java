/*
 * Maps the Managed-User-Object group and the UserLoginCallback Impl-Class value of the first
 * configuration module to and from a SessionManagerConfigModel. It also applies a loaded model to
 * the shared MUOConfig instance. toModel reads the module into the model's MUOItem, and toModule
 * writes the item back. toLoad adds a fixed userObject entry, hands the model to MUOConfig, asks
 * the item to retrieve its type mapping, and then tries to install a login callback class.
 */
package com.allavan.common.muo.mbean;

import com.allavan.common.config.mbean.AbstractConfigurationHandler;
import com.allavan.common.muo.IUserLoginCallback;
import com.allavan.data.datacontext.UserObject;
import com.allavan.infra.config.Configuration;
import com.allavan.runtime.core.TraceLoggerFactory;
import com.allavan.system.logging.Logger;
import com.peldelia.common.muo.impl.MUOConfig;
import com.peldelia.ext.common.muo.UserLoginCallbackProvider;

import java.util.Map;

public class SessionManagerConfigHandler extends AbstractConfigurationHandler<SessionManagerConfigModel> {
	private static final Logger logger = TraceLoggerFactory.getLogger(SessionManagerConfigHandler.class);

	public SessionManagerConfigHandler(Configuration[] configs) {
		super(configs);
	}

	public SessionManagerConfigHandler(String[] fileLoactions) {
		super(fileLoactions);
	}

	@SuppressWarnings( { "rawtypes", "deprecation" })
	@Override
	public void toLoad(SessionManagerConfigModel model) {
		// The ID of user object in datacontext is 'userObject' default.
		model.getMuoItem().add("userObject", "java:" + UserObject.class.getName());
		// MUOConfig and retrieveTypeMapping both run after the fixed userObject entry is added, so
		// they see it alongside the configured entries.
		MUOConfig.getInstance().setModel(model);
		model.getMuoItem().retrieveTypeMapping();
		// 加载UserLoginCallback Class
		String callback = model.getUserLoginCallback();
		if (callback != null && callback.trim().length() > 0) {
			Class clazz = null;
			try {
				// Class.forName is tried first. If it fails, the thread context class loader gets
				// a second try, and a failure there only logs a warning carrying the first
				// exception.
				clazz = Class.forName(callback);
			} catch (ClassNotFoundException e) {
				try {
					clazz = Thread.currentThread().getContextClassLoader().loadClass(callback);
				} catch (ClassNotFoundException e1) {
					logger.warn(e);
				}
			}
			// A class that is not found or does not implement IUserLoginCallback is skipped
			// without a log. The instance comes from the no-argument constructor, and if that
			// throws, the provider's callback is not set by this call.
			if (clazz != null && IUserLoginCallback.class.isAssignableFrom(clazz)) {
				try {
					UserLoginCallbackProvider.setCallback((IUserLoginCallback) clazz.newInstance());
				} catch (Exception e) {
					logger.warn(e);
				}
			}
		}

	}

	@Override
	public SessionManagerConfigModel toModel(Configuration.Module[] modules) {
		// Only the first module is read. A missing group is replaced by an empty one, so the
		// MUOItem stays empty. Keys and values are trimmed, e.g. " a " = " b " is stored as a=b.
		Configuration.Module module = modules[0];
		SessionManagerConfigModel model = new SessionManagerConfigModel();
		SessionManagerConfigModel.MUOItem muoItem = new SessionManagerConfigModel.MUOItem();
		model.setMuoItem(muoItem);

		Configuration.Group group = module.getGroup("Managed-User-Object");
		if (group == null) {
			group = new Configuration.Group();
		}
		Map<String, Configuration.Value> values = group.getValues();
		for (Map.Entry<String, Configuration.Value> entry : values.entrySet()) {
			muoItem.add(entry.getKey().trim(), entry.getValue().getValue().trim());
		}

		model.setUserLoginCallback(module.getConfigValue("UserLoginCallback", "Impl-Class"));

		return model;
	}

	@Override
	public void toModule(SessionManagerConfigModel model, Configuration.Module[] modules) {
		Configuration.Module module = modules[0];

		// Deleting and re-adding the group drops entries that are no longer in the model before
		// the current keys are written.
		module.deleteGroup("Managed-User-Object");
		SessionManagerConfigModel.MUOItem muoItem = model.getMuoItem();
		module.addGroup("Managed-User-Object");
		String[] keys = muoItem.keys();
		for (int i = 0; i < keys.length; i++) {
			module.setValue("Managed-User-Object", keys[i], muoItem.get(keys[i]));
		}

		// A null callback is written as an empty string, which toLoad later skips because it
		// ignores blank class names.
		if (model.getUserLoginCallback() != null) {
			module.setValue("UserLoginCallback", "Impl-Class", model.getUserLoginCallback());
		} else {
			module.setValue("UserLoginCallback", "Impl-Class", "");
		}

	}

	@Override
	public void toUnload() {

	}

}
