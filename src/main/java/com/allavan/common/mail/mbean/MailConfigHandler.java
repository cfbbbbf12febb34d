/*
 * Maps the Default group of the first configuration module (Host, Port, UserName, Password) to a
 * MailConfigModel and applies it to the shared EmailCache settings. toModel parses the port, and
 * toModule writes all four values back, with blanks for unset ones. toLoad copies the set values
 * into EmailCache, and toUnload leaves EmailCache as it is.
 */
package com.allavan.common.mail.mbean;

import com.allavan.common.config.mbean.AbstractConfigurationHandler;
import com.allavan.infra.config.Configuration;
import com.allavan.runtime.core.TraceLoggerFactory;
import com.allavan.system.logging.Logger;
import com.peldelia.common.mail.impl.EmailCache;

public class MailConfigHandler extends AbstractConfigurationHandler<MailConfigModel> {

    private static Logger log = TraceLoggerFactory.getLogger(MailConfigHandler.class);

    public MailConfigHandler(Configuration[] configS) {
        super(configS);
    }

    public MailConfigHandler(String[] fileLoactionS) {
        super(fileLoactionS);
    }

    @Override
    public MailConfigModel toModel(Configuration.Module[] modules) {
        MailConfigModel model = new MailConfigModel();

        model.setHost(modules[0].getConfigValue("Default", "Host"));

        String port = modules[0].getConfigValue("Default", "Port");
        // A blank or missing port leaves the model's port unset. A non-numeric one such as "25a"
        // is logged as a warning and also skipped, so loading continues.
        if (port != null && port.trim().length() > 0) {
            try {
                model.setPort(Integer.parseInt(port));
            } catch (Exception e) {
                log.warn("[port={0}] parseInt error.", new Object[] { port }, e);
            }
        }

        model.setUsername(modules[0].getConfigValue("Default", "UserName"));
        model.setPassword(modules[0].getConfigValue("Default", "Password"));

        return model;
    }

    @Override
    public void toModule(MailConfigModel model, Configuration.Module[] modules) {
        if (model != null) {
            modules[0].setValue("Default", "Host", model.getHost());
            int port = model.getPort();
            // Port 0 counts as unset and is stored as an empty string, which toModel then reads
            // back as no port.
            if (port != 0)
                modules[0].setValue("Default", "Port", String.valueOf(port));
            else
                modules[0].setValue("Default", "Port", "");

            if (model.getUsername() != null)
                modules[0].setValue("Default", "UserName", model.getUsername());
            else
                modules[0].setValue("Default", "UserName", "");

            if (model.getPassword() != null)
                modules[0].setValue("Default", "Password", model.getPassword());
            else
                modules[0].setValue("Default", "Password", "");
        }
    }

    @Override
    public void toLoad(MailConfigModel model) {
        if (model != null) {
            EmailCache.setHostName(model.getHost());
            // A zero port, null user or null password leaves the current EmailCache value in
            // place, while the host is always set, even to null.
            if (model.getPort() != 0)
                EmailCache.setPort(model.getPort());
            if (model.getUsername() != null)
                EmailCache.setUser(model.getUsername());
            if (model.getPassword() != null)
                EmailCache.setPassword(model.getPassword());
        }
    }

    @Override
    public void toUnload() {
    }

}
