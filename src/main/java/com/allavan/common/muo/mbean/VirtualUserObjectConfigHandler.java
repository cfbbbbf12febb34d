/*
 * Converts between configuration groups, one per virtual user type, and a
 * VirtualUserObjectConfigModel. It also registers the loaded items as virtual UserObject instances
 * in the shared MUOConfig. toModel turns each group of the first module into an item keyed by the
 * group name, and toModule writes items back as groups using the same seven keys. toLoad calls
 * removeVirtualUserObjects before registering one UserObject per item, then warns about any of the
 * three system user types that is still absent.
 */
package com.allavan.common.muo.mbean;

import com.allavan.common.config.mbean.AbstractConfigurationHandler;
import com.allavan.common.muo.VirtualUserObjectTypes;
import com.allavan.data.datacontext.UserObject;
import com.allavan.infra.config.Configuration;
import com.allavan.runtime.core.TraceLoggerFactory;
import com.allavan.system.logging.Logger;
import com.peldelia.common.muo.impl.MUOConfig;

import java.util.Map;

public class VirtualUserObjectConfigHandler extends AbstractConfigurationHandler<VirtualUserObjectConfigModel> {
	private static final Logger logger = TraceLoggerFactory.getLogger(VirtualUserObjectConfigHandler.class);

	public VirtualUserObjectConfigHandler(String[] fileLoactions) {
		super(fileLoactions);
	}

	public VirtualUserObjectConfigHandler(Configuration[] configs) {
		super(configs);
	}

	@Override
	public void toLoad(VirtualUserObjectConfigModel model) {
		// Removal runs before any item is added, so the registrations below start from whatever
		// state removeVirtualUserObjects leaves.
		MUOConfig.getInstance().removeVirtualUserObjects();
		Map<String, VirtualUserObjectConfigModel.VirtualUserObjectItem> items = model.getItems();
		for (VirtualUserObjectConfigModel.VirtualUserObjectItem item : items.values()) {
			// Each item's fields are copied one by one into a fresh UserObject, which is
			// registered under the item's user type. The e-mail field is stored through
			// setUserMail.
			UserObject userObject = new UserObject();
			userObject.setUserId(item.getUserId());
			userObject.setUserMail(item.getUserEmail());
			userObject.setUserName(item.getUserName());
			userObject.setUserOrgId(item.getUserOrgId());
			userObject.setUserOrgName(item.getUserOrgName());
			userObject.setUserRealName(item.getUserRealName());
			userObject.setUserRemoteIP(item.getUserRemoteIP());
			MUOConfig.getInstance().addVirtualUserObject(item.getUserType(), userObject);
		}
		// The three system types are checked only after every item is registered. A missing one is
		// logged as a warning and loading still completes.
		if (MUOConfig.getInstance().getVirtualUserObject(VirtualUserObjectTypes.SERVER_USER) == null) {
			logger.warn("the server virtual user object not exist!");
		}
		if (MUOConfig.getInstance().getVirtualUserObject(VirtualUserObjectTypes.WORKFLOW_USER) == null) {
			logger.warn("the workflow virtual user object not exist!");
		}
		if (MUOConfig.getInstance().getVirtualUserObject(VirtualUserObjectTypes.PORTAL_USER) == null) {
			logger.warn("the portal virtual user object not exist!");
		}
	}

	@Override
	public VirtualUserObjectConfigModel toModel(Configuration.Module[] modules) {
		// Every group in the first module becomes one item, with the group name as its user type.
		// For example, a group SERVER with User-Id=1 gives an item of type SERVER with user id 1.
		Configuration.Module module = modules[0];
		VirtualUserObjectConfigModel model = new VirtualUserObjectConfigModel();
		Map<String, Configuration.Group> groups = module.getGroups();
		for (Configuration.Group group : groups.values()) {
			VirtualUserObjectConfigModel.VirtualUserObjectItem item = new VirtualUserObjectConfigModel.VirtualUserObjectItem();
			item.setUserEmail(group.getConfigValue("User-Email"));
			item.setUserId(group.getConfigValue("User-Id"));
			item.setUserName(group.getConfigValue("User-Name"));
			item.setUserOrgId(group.getConfigValue("User-Org-Id"));
			item.setUserOrgName(group.getConfigValue("User-Org-Name"));
			item.setUserRealName(group.getConfigValue("User-Real-Name"));
			item.setUserRemoteIP(group.getConfigValue("User-Remote-Ip"));
			item.setUserType(group.getName());
			model.updateItem(item);
		}
		return model;
	}

	@Override
	public void toModule(VirtualUserObjectConfigModel model, Configuration.Module[] modules) {
		Configuration.Module module = modules[0];
		// Groups whose names are not system user types are deleted first, so a custom type dropped
		// from the model disappears from the module. System-type groups stay even when the model
		// has no item for them.
		Map<String, Configuration.Group> groups = module.getGroups();
		for (Configuration.Group group : groups.values()) {
			if (!VirtualUserObjectTypes.isSystemUserType(group.getName())) {
				module.deleteGroup(group.getName());
			}
		}
		Map<String, VirtualUserObjectConfigModel.VirtualUserObjectItem> items = model.getItems();
		for (VirtualUserObjectConfigModel.VirtualUserObjectItem item : items.values()) {
			// The keys written here are the same seven that toModel reads, so each field survives
			// a save-and-read round trip.
			module.setValue(item.getUserType(), "User-Email", item.getUserEmail());
			module.setValue(item.getUserType(), "User-Id", item.getUserId());
			module.setValue(item.getUserType(), "User-Name", item.getUserName());
			module.setValue(item.getUserType(), "User-Org-Id", item.getUserOrgId());
			module.setValue(item.getUserType(), "User-Org-Name", item.getUserOrgName());
			module.setValue(item.getUserType(), "User-Real-Name", item.getUserRealName());
			module.setValue(item.getUserType(), "User-Remote-Ip", item.getUserRemoteIP());

		}
	}

	@Override
	public void toUnload() {

	}

}
