/*
 * Keeps one transaction manager configuration group in a static volatile field, so a group set by
 * one thread is seen by other threads reading it; the field starts as null until the setter runs.
 */
package com.peldelia.ext.common.transaction;

import com.allavan.common.transaction.mbean.TxManagerConfigModel;

/**
 * 当前生效的事务管理器配置组（独立运行时为Default组，否则为null）。
 */
public class TransactionManagerHelper {

    private static volatile TxManagerConfigModel.TxManagerConfigGroup txManagerConfigGroup;

    private TransactionManagerHelper() {
    }

    public static void setTxManagerConfigGroup(TxManagerConfigModel.TxManagerConfigGroup group) {
        txManagerConfigGroup = group;
    }

    public static TxManagerConfigModel.TxManagerConfigGroup getTxManagerConfigGroup() {
        return txManagerConfigGroup;
    }
}
