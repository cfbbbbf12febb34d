/*
 * Declares the setup order for a transaction manager source: configure with a config group, then
 * afterPropertiesSet, then getTransactionManager.
 */
package com.peldelia.ext.common.transaction;

import com.allavan.common.transaction.ITransactionManager;
import com.allavan.common.transaction.mbean.TxManagerConfigModel;

/**
 * 事务管理器的提供者，由配置组的Provider类名创建（需要公共的无参构造函数）。
 */
public interface ITransactionManagerProvider {

    void configure(TxManagerConfigModel.TxManagerConfigGroup group);

    /**
     * configure之后调用，准备好事务管理器。
     */
    void afterPropertiesSet();

    ITransactionManager getTransactionManager();
}
