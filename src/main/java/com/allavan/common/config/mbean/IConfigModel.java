package com.allavan.common.config.mbean;

import java.io.Serializable;

/**
 * 配置模型的标记接口。
 */
public interface IConfigModel extends Serializable {

}
