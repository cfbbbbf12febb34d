/*
 * Acts as both the provider and the ITransactionManager it returns. configure maps the group's
 * propagation name to an index into PROPAGATIONS and accepts only default isolation, and
 * afterPropertiesSet resolves the JTA objects. Each begin pushes a per-thread frame recording
 * whether it started a transaction and what it suspended. Each commit or rollback pops the latest
 * frame, so begin and end must pair up in nested order on the same thread.
 */
package com.peldelia.ext.common.transaction;

import com.allavan.common.transaction.ITransactionManager;
import com.allavan.common.transaction.mbean.TxManagerConfigModel;
import com.allavan.system.exception.EOSRuntimeException;

import java.util.LinkedList;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NameNotFoundException;
import javax.naming.NamingException;
import javax.transaction.Status;
import javax.transaction.Transaction;
import javax.transaction.TransactionManager;
import javax.transaction.UserTransaction;

import org.apache.commons.lang.ArrayUtils;

/**
 * JTA事务管理器的提供者：按配置组的JNDI名查找TransactionManager和UserTransaction，名字下
 * 没有绑定时（独立运行）使用Narayana的并绑定到该名字。UserTransaction开始、提交、回滚事务，
 * TransactionManager挂起、恢复事务。
 * <p>
 * 连接在begin之后从登记到JTA事务的数据源取得才参与事务，例如驱动为
 * com.arjuna.ats.jdbc.TransactionalDriver、URL为 jdbc:arjuna:XA数据源的JNDI名 的数据源；
 * 其他连接各自提交。
 */
public class JtaTransactionManagerProvider implements ITransactionManagerProvider, ITransactionManager {

    /**
     * Each name's index is the behaviour code that begin switches on, e.g.
     * PROPAGATION_REQUIRES_NEW is 3. Reordering this array changes what configured and passed-in
     * codes mean.
     */
    private static final String[] PROPAGATIONS = { "PROPAGATION_REQUIRED", "PROPAGATION_SUPPORTS",
            "PROPAGATION_MANDATORY", "PROPAGATION_REQUIRES_NEW", "PROPAGATION_NOT_SUPPORTED", "PROPAGATION_NEVER" };

    /**
     * The only isolation code begin accepts in definition[1].
     */
    private static final int ISOLATION_DEFAULT = -1;

    private static final String ISOLATION_ONLY = "A JTA transaction takes the isolation of its data sources: ISOLATION_DEFAULT only";

    private int propagation;

    private String transactionManagerName;

    private String userTransactionName;

    private TransactionManager transactionManager;

    private UserTransaction userTransaction;

    // 每次begin一项：{是否新开始了事务, 挂起的事务}
    private final ThreadLocal<LinkedList<Object[]>> frames = new ThreadLocal<LinkedList<Object[]>>() {
        protected LinkedList<Object[]> initialValue() {
            return new LinkedList<Object[]>();
        }
    };

    public void configure(TxManagerConfigModel.TxManagerConfigGroup group) {
        // indexOf gives -1 for an unknown or null name, which the next check turns into an error
        // listing all six names.
        propagation = ArrayUtils.indexOf(PROPAGATIONS, group.getPropagation());
        if (propagation < 0) {
            throw new IllegalArgumentException("Propagation is one of " + ArrayUtils.toString(PROPAGATIONS));
        }
        if (!"ISOLATION_DEFAULT".equals(group.getIsolation())) {
            throw new IllegalArgumentException(ISOLATION_ONLY);
        }
        transactionManagerName = group.getTransactionmanager();
        userTransactionName = group.getUsertransaction();
    }

    public void afterPropertiesSet() {
        try {
            Context context = new InitialContext();
            // Both objects are resolved once, and begin and end use them directly, so
            // afterPropertiesSet must run before any transaction call.
            transactionManager = (TransactionManager) lookup(context, transactionManagerName, false);
            userTransaction = (UserTransaction) lookup(context, userTransactionName, true);
        } catch (NamingException e) {
            throw new EOSRuntimeException(e);
        }
    }

    private static Object lookup(Context context, String name, boolean isUserTransaction) throws NamingException {
        try {
            return context.lookup(name);
        } catch (NameNotFoundException e) {
            // 独立运行：名字下没有绑定，用Narayana的并绑定到该名字
            Object served = isUserTransaction ? com.arjuna.ats.jta.UserTransaction.userTransaction()
                    : com.arjuna.ats.jta.TransactionManager.transactionManager();
            // Binding the Narayana object under the configured name lets later lookups through
            // this naming context find it.
            context.bind(name, served);
            return served;
        }
    }

    public ITransactionManager getTransactionManager() {
        return this;
    }

    public void begin(int[] definition) {
        // definition[0] overrides the configured propagation for this call, e.g. {3} forces
        // REQUIRES_NEW. A null or empty array uses the configured value.
        int behaviour = definition != null && definition.length > 0 ? definition[0] : propagation;
        if (definition != null && definition.length > 1 && definition[1] != ISOLATION_DEFAULT) {
            throw new IllegalArgumentException(ISOLATION_ONLY);
        }
        try {
            // Any status other than no-transaction, including marked-rollback, counts as an
            // existing transaction.
            boolean existing = userTransaction.getStatus() != Status.STATUS_NO_TRANSACTION;
            boolean begin = false;
            Transaction suspended = null;
            switch (behaviour) {
            case 0: // REQUIRED
                begin = !existing;
                break;
            case 1: // SUPPORTS
                break;
            case 2: // MANDATORY
                if (!existing) {
                    throw new IllegalStateException("PROPAGATION_MANDATORY without a transaction");
                }
                break;
            case 3: // REQUIRES_NEW
                // The outer transaction is detached from the thread before the new one starts, and
                // its handle goes into the frame so end can resume it.
                suspended = existing ? transactionManager.suspend() : null;
                begin = true;
                break;
            case 4: // NOT_SUPPORTED
                suspended = existing ? transactionManager.suspend() : null;
                break;
            case 5: // NEVER
                if (existing) {
                    throw new IllegalStateException("PROPAGATION_NEVER within a transaction");
                }
                break;
            default:
                throw new IllegalArgumentException("unknown propagation " + behaviour);
            }
            if (begin) {
                try {
                    userTransaction.begin();
                } catch (Exception e) {
                    if (suspended != null) {
                        transactionManager.resume(suspended);
                    }
                    throw e;
                }
            }
            // Pushed only after every step succeeded. A failed begin leaves the stack unchanged
            // and must not be followed by commit or rollback.
            frames.get().push(new Object[] { begin, suspended });
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new EOSRuntimeException(e);
        }
    }

    public void commit() {
        end(true);
    }

    public void rollback() {
        end(false);
    }

    private void end(boolean commit) {
        // Pops the innermost frame. An end with no matching begin makes pop throw
        // NoSuchElementException.
        Object[] frame = frames.get().pop();
        try {
            try {
                if (Boolean.TRUE.equals(frame[0])) {
                    if (commit) {
                        userTransaction.commit();
                    } else {
                        userTransaction.rollback();
                    }
                } else if (!commit && userTransaction.getStatus() != Status.STATUS_NO_TRANSACTION) {
                    userTransaction.setRollbackOnly();
                }
            } finally {
                // Resume runs in finally, so the suspended transaction returns to the thread even
                // if commit or rollback threw.
                if (frame[1] != null) {
                    transactionManager.resume((Transaction) frame[1]);
                }
            }
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new EOSRuntimeException(e);
        }
    }
}
