package com.peldelia.ext.common.asyn.startup;

import com.peldelia.ext.common.asyn.ConfigSettings;
import com.peldelia.ext.common.config.EnvironmentConfigHelper;

/**
 * 封装EOS的配置
 *
 */
public class EOSConfigSettings extends ConfigSettings {

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.peldelia.ext.common.asyn.ConfigSettings#getThreadPoolCount()
	 */
	public int getThreadPoolCount() {
		return EnvironmentConfigHelper.getThreadPoolCount();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.peldelia.ext.common.asyn.ConfigSettings#isMarshall()
	 */
	public boolean isMarshall() {
		// Returns true only when IsMarshallAsyn is "true", ignoring case; any other value, or a
		// missing one, returns false.
		return "true".equalsIgnoreCase(EnvironmentConfigHelper.getSystemConfigValue("IsMarshallAsyn"));
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.peldelia.ext.common.asyn.ConfigSettings#getMarshalerImpl()
	 */
	public String getMarshalerImpl() {
		// Returns the MarshallImpl value as configured, with no default applied here.
		return EnvironmentConfigHelper.getSystemConfigValue("MarshallImpl");
	}

}
