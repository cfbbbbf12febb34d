package com.allavan.common.asyn;

/**
 * 异步方法调用模板工厂的基类，由{@link AsynMethodTemplateFactory}给出各种模板。
 */
public class MuoAsynMethodTemplateThreadFactory {
}
