/*
 * Holds the transaction manager settings as named groups in insertion order. Each group carries a
 * provider class name, default propagation and isolation, and two JNDI names, all as unparsed
 * strings. addTxManagerConfigGroup files a group under its current name.
 */
package com.allavan.common.transaction.mbean;

import com.allavan.common.config.mbean.IConfigModel;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 事务管理器的配置模型，每种服务器类型一组。
 */
public class TxManagerConfigModel implements IConfigModel {

    private static final long serialVersionUID = 1L;

    /**
     * Returned as is by the getter, so callers that change the map change this model.
     */
    private Map<String, TxManagerConfigGroup> txManagerConfigGroups = new LinkedHashMap<String, TxManagerConfigGroup>();

    public Map<String, TxManagerConfigGroup> getTxManagerConfigGroups() {
        return txManagerConfigGroups;
    }

    /**
     * 按组名加入，同名的组被替换。
     */
    public void addTxManagerConfigGroup(TxManagerConfigGroup group) {
        // The key is read when the group is added, so renaming the group afterwards does not move
        // it. A null group throws NullPointerException, and a repeated name keeps the first
        // group's position.
        txManagerConfigGroups.put(group.getGroupName(), group);
    }

    /**
     * 一组配置：提供者类名、缺省的传播行为和隔离级别、TransactionManager与UserTransaction的JNDI名。
     */
    public static class TxManagerConfigGroup implements Serializable {

        private static final long serialVersionUID = 1L;

        private String groupName;

        private String provider;

        /**
         * Kept as text; nothing here checks it or turns it into the numeric codes that
         * ITransactionManager.begin takes.
         */
        private String propagation;

        private String isolation;

        /**
         * Lower-case property names give the bean accessors getTransactionmanager and
         * setTransactionmanager, which callers must use as spelled.
         */
        private String transactionmanager;

        private String usertransaction;

        public String getGroupName() {
            return groupName;
        }

        public void setGroupName(String groupName) {
            this.groupName = groupName;
        }

        public String getProvider() {
            return provider;
        }

        public void setProvider(String provider) {
            this.provider = provider;
        }

        public String getPropagation() {
            return propagation;
        }

        public void setPropagation(String propagation) {
            this.propagation = propagation;
        }

        public String getIsolation() {
            return isolation;
        }

        public void setIsolation(String isolation) {
            this.isolation = isolation;
        }

        public String getTransactionmanager() {
            return transactionmanager;
        }

        public void setTransactionmanager(String transactionmanager) {
            this.transactionmanager = transactionmanager;
        }

        public String getUsertransaction() {
            return usertransaction;
        }

        public void setUsertransaction(String usertransaction) {
            this.usertransaction = usertransaction;
        }
    }
}
