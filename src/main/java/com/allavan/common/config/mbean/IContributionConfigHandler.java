package com.allavan.common.config.mbean;

/**
 * 处理config贡献点已经注册的模型。
 * 
 * @see com.allavan.common.config.ConfigurationFactory#getContributionConfiguration(String)
 * @see com.allavan.common.config.ConfigurationFactory#getContributionConfigurations()
 */
public interface IContributionConfigHandler {
	
}
