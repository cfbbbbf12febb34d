/*
 * Same MBean handling as AppMbeanConfigHandler, but toLoad and toUnload key the registered names
 * by "CONTRIBUTION:" plus the current contribution name. That name also goes into each ObjectName,
 * keeping each contribution's beans apart from the application's.
 */
package com.allavan.common.management.mbean;

import com.allavan.common.config.mbean.IContributionConfigHandler;
import com.allavan.infra.config.Configuration;

/**
 * 用于加载contribution的mbean配置。
 * 
 */
public class ContributionMbeanConfigHandler extends AppMbeanConfigHandler
		implements IContributionConfigHandler {

	public ContributionMbeanConfigHandler(Configuration[] configs) {
		super(configs);
	}

	public ContributionMbeanConfigHandler(String[] fileLoactions) {
		super(fileLoactions);
	}
	
    @Override
    public void toLoad(MbeanConfigModel model) {
    	doToLoad(CONTRIBUTION_PREFIX, getCurrentContributionName(), model);
    }
    
    @Override
    public void toUnload() {
    	doToUnload(CONTRIBUTION_PREFIX, getCurrentContributionName());
    }

}
