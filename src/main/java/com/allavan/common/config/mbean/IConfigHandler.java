/*
 * Contract for loading, saving and applying one type of configuration model.
 */
package com.allavan.common.config.mbean;

/**
 * 配置处理器：读取配置得到模型，保存模型，使模型生效。
 */
public interface IConfigHandler<T extends IConfigModel> {

    T doLoad();

    void doSave(T model);

    void doApply(T model);
}
