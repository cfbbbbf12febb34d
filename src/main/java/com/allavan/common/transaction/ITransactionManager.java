package com.allavan.common.transaction;

/**
 * 事务管理器：begin与commit/rollback成对调用，其间在当前线程上取得的连接参与该事务。
 */
public interface ITransactionManager {

    /**
     * 开始事务。
     *
     * @param definition {传播行为[, 隔离级别]}，缺的项取配置的值；传播行为 0 REQUIRED、1 SUPPORTS、
     *            2 MANDATORY、3 REQUIRES_NEW、4 NOT_SUPPORTED、5 NEVER，隔离级别 -1 DEFAULT
     */
    void begin(int[] definition);

    /**
     * 提交最近一次begin开始的事务，恢复它挂起的事务。
     */
    void commit();

    /**
     * 回滚最近一次begin开始的事务（只是加入的事务则标记为只能回滚），恢复它挂起的事务。
     */
    void rollback();
}
