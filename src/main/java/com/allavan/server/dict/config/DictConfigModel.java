/*
 * Serializable configuration bean for the dictionary subsystem, holding the factory
 * name-to-class-name map and the cache switch. The setter stores the given map itself, not a copy.
 */
package com.allavan.server.dict.config;

import com.allavan.common.config.mbean.IConfigModel;

import java.util.Map;

/**
 * 数据字典的配置模型：字典工厂（名称 -> 类名）和是否使用缓存。
 */
public class DictConfigModel implements IConfigModel {

	private static final long serialVersionUID = 1L;

	/**
	 * Null until setFactorys is called.
	 */
	private Map<String, String> factorys;

	private boolean useCacher;

	public Map<String, String> getFactorys() {
		return factorys;
	}

	public void setFactorys(Map<String, String> factorys) {
		this.factorys = factorys;
	}

	public boolean isUseCacher() {
		return useCacher;
	}

	public void setUseCacher(boolean useCacher) {
		this.useCacher = useCacher;
	}
}
