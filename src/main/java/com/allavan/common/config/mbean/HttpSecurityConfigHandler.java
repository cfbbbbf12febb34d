/*
 * Maps the "http" group of a security module to HttpSecurityConfigModel and back: authentication
 * flag, user name and password. Passwords are stored as a {3DES} prefix followed by CryptoUtil
 * ciphertext. toModel strips and decrypts such values, and toModule encrypts any non-empty
 * password and adds the prefix. toLoad applies a model to the "SecuritySetting" module of the
 * user-local configuration.
 */
package com.allavan.common.config.mbean;

import com.allavan.common.config.ConfigurationFactory;
import com.allavan.infra.config.Configuration;
import com.allavan.runtime.core.TraceLoggerFactory;
import com.allavan.system.logging.Logger;
import com.allavan.system.utility.CryptoUtil;
import com.allavan.system.utility.StringUtil;

/**
 * 系统配置，Servlet服务器的安全配置，是否需要Basic认证
 */
public class HttpSecurityConfigHandler extends AbstractConfigurationHandler<HttpSecurityConfigModel> {

    /**
     * Marker by which toModel tells an encrypted stored password from plain text.
     */
    private static final String PASSWORD_PREFIX = "{3DES}";
    private static Logger logger = TraceLoggerFactory.getLogger(HttpSecurityConfigHandler.class);

    public HttpSecurityConfigHandler(Configuration[] configs) {
        super(configs);
    }

    public HttpSecurityConfigHandler(String[] fileLoactions) {
        super(fileLoactions);
    }

    @Override
    public void toLoad(HttpSecurityConfigModel model) {
        // 获取安全配置
        Configuration config = ConfigurationFactory.getUserLocalConfiguration();
        Configuration.Module module = config.getModule("SecuritySetting");
        this.toModule(model, new Configuration.Module[] { module });
    }

    @Override
    public HttpSecurityConfigModel toModel(Configuration.Module[] modules) {
        HttpSecurityConfigModel model = new HttpSecurityConfigModel();
        Configuration.Module module = modules[0];
        model.setNeedAuthention(module.getConfigValue("http", "needAuthention"));
        model.setUserName(module.getConfigValue("http", "user"));
        String password = module.getConfigValue("http", "password");
        // There are three cases. A prefixed value is decrypted, a non-empty plain value is kept
        // and handed to doSave, and a null or empty value leaves the model password unset.
        if (StringUtil.isNotEmpty(password) && password.startsWith(PASSWORD_PREFIX)) {
            password = CryptoUtil.decrypt(password.substring(PASSWORD_PREFIX.length()));
            model.setPassword(password);
        } else if (StringUtil.isNotEmpty(password) && !password.startsWith(PASSWORD_PREFIX)) {
            // 若配置文件中是明文，则将其加密后录入配置文件
            model.setPassword(password);
            // doSave receives the model while toModel is still running. In toModule, the path that
            // turns a model into module values, the same plain password would be encrypted and
            // prefixed.
            this.doSave(model);
        }
        return model;
    }

    @Override
    public void toModule(HttpSecurityConfigModel model, Configuration.Module[] modules) {
        Configuration.Module module = modules[0];
        module.setValue("http", "needAuthention", model.getNeedAuthention());
        module.setValue("http", "user", model.getUserName());
        String password = model.getPassword();
        // For example, "secret" is stored as {3DES} plus encrypt("secret"). Null or empty
        // passwords are written unchanged, with no prefix, so toModel later leaves them unset.
        if (StringUtil.isNotEmpty(password)) {
            password = PASSWORD_PREFIX + CryptoUtil.encrypt(password);
        }
        module.setValue("http", "password", password);
    }

    @Override
    public void toUnload() {
    }

}
