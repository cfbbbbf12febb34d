/*
 * Static-only access point that returns the transaction manager cached under the "Default" key;
 * the private constructor blocks instantiation.
 */
package com.allavan.common.transaction;

import com.peldelia.ext.common.transaction.TransactionManagerCacher;

/**
 * 取得配置的事务管理器。
 */
public class TransactionManagerFactory {

    private TransactionManagerFactory() {
    }

    /**
     * TxManagerConfigHandler缓存在"Default"下的事务管理器，未配置时为null。
     */
    public static ITransactionManager getTransactionManager() {
        return TransactionManagerCacher.get("Default");
    }
}
