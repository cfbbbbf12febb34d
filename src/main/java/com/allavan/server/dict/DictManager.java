package com.allavan.server.dict;

import com.allavan.infra.config.Configuration;
import com.allavan.runtime.core.TraceLoggerFactory;
import com.allavan.server.dict.config.DictConfigModel;
import com.allavan.system.logging.Logger;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 数据字典管理：保存字典配置模型，按名称创建并保存Dict-Factory组中列出的字典工厂。
 */
public class DictManager {

	private static Logger log = TraceLoggerFactory.getLogger(DictManager.class);

	// 字典工厂，按配置中的名称
	private static Map<String, Object> factorys = new LinkedHashMap<String, Object>();

	private static DictConfigModel configModel;

	private DictManager() {
	}

	/**
	 * Creates each factory of the module's Dict-Factory group (name -> class, public no-arg
	 * constructor) and keeps it under its name; a null module sets up nothing. A factory that
	 * cannot be created is logged and skipped.
	 */
	public static synchronized void initDictFactory(Configuration.Module dictModule) {
		if (dictModule == null || dictModule.getGroup("Dict-Factory") == null) {
			return;
		}
		// Repeated calls add to the kept factories. An existing name is replaced by the new
		// instance.
		Map<String, String> classNames = dictModule.getGroup("Dict-Factory").toMapValues();
		for (Map.Entry<String, String> entry : classNames.entrySet()) {
			try {
				// Only Exception is caught. Errors such as ExceptionInInitializerError or
				// NoClassDefFoundError propagate and stop the loop.
				factorys.put(entry.getKey(), Class.forName(entry.getValue()).newInstance());
			} catch (Exception e) {
				log.error("[factoryName={0},factoryClass={1}] cannot create!", new Object[] { entry.getKey(), entry.getValue() }, e);
			}
		}
	}

	/**
	 * Keeps the model only; no factory is created and no dictionary is loaded.
	 */
	public static synchronized void registerDictConfigModelWithoutLoad(DictConfigModel model) {
		configModel = model;
	}
}
