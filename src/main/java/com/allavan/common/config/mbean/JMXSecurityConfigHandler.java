/*
 * Maps the "jmx" group of the "JMXSecurity" module to JMXSecurityConfigModel and back:
 * authorization flag, user name and password. Passwords are written as the {3DES} prefix plus
 * CryptoUtil ciphertext and are decrypted when read. toLoad applies a model to that module of the
 * user-local configuration through toModule.
 */
package com.allavan.common.config.mbean;

import com.allavan.common.config.ConfigurationFactory;
import com.allavan.infra.config.Configuration;
import com.allavan.system.utility.CryptoUtil;
import com.allavan.system.utility.StringUtil;

/**
 * 系统配置，JMX的安全管理配置
 */
public class JMXSecurityConfigHandler extends AbstractConfigurationHandler<JMXSecurityConfigModel> {

	private static final String PASSWORD_PREFIX = "{3DES}";
	private static final String moduleName = "JMXSecurity";
	
	public JMXSecurityConfigHandler(Configuration[] configs) {
		super(configs);
	}

	public JMXSecurityConfigHandler(String[] fileLoactions) {
		super(fileLoactions);
	}
	
	@Override
	public void toLoad(JMXSecurityConfigModel model) {
		// 获取JMX安全配置
		Configuration config = ConfigurationFactory.getUserLocalConfiguration();
		Configuration.Module module = config.getModule(moduleName);
		this.toModule(model, new Configuration.Module[] { module });
	}

	@Override
	public JMXSecurityConfigModel toModel(Configuration.Module[] modules) {
		JMXSecurityConfigModel model = new JMXSecurityConfigModel();
		Configuration.Module module = modules[0];
		model.setAuthorization(module.getConfigValue("jmx","authorization"));
		model.setUsername(module.getConfigValue("jmx","username"));
		String password = module.getConfigValue("jmx","password");
		// Only a prefixed value is decrypted. A plain-text value is copied to the model unchanged
		// and, unlike the HTTP handler, nothing is written back; null stays null.
		if(StringUtil.isNotEmpty(password) && password.startsWith(PASSWORD_PREFIX)){
			password = CryptoUtil.decrypt(password.substring(PASSWORD_PREFIX.length()));
		}
		model.setPassword(password);
		return model;
	}

	@Override
	public void toModule(JMXSecurityConfigModel model, Configuration.Module[] modules) {
		Configuration.Module module = modules[0];
		module.setValue("jmx", "authorization", model.getAuthorization());
		module.setValue("jmx", "username", model.getUsername());
		String password = model.getPassword();
		// Empty or null passwords are stored without the prefix and any other value gains it,
		// which is how toModel tells the two apart.
		if(StringUtil.isNotEmpty(password)){
			password = PASSWORD_PREFIX + CryptoUtil.encrypt(password);
		}
		module.setValue("jmx", "password", password);
	}

	@Override
	public void toUnload() {
		
	}
}
