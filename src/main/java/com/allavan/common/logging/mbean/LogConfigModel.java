/*
 * Marker subclass that lets the log4j configuration model travel through IConfigModel-based
 * handlers such as LogConfigHandler.
 */
package com.allavan.common.logging.mbean;

import com.allavan.common.config.mbean.IConfigModel;
import com.allavan.system.logging.Log4jConfiguration;

/**
 * log4j.xml的描述参数对应的POJO。
 */
public class LogConfigModel extends Log4jConfiguration.Log4jConfigModel implements IConfigModel {

    private static final long serialVersionUID = 729646010849377798L;

}
