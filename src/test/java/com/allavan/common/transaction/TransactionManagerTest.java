/*
 * Tests the transaction setup two ways. One test does a full application start, then saves a
 * changed model through the TxManager config MBean and reads system-config.xml back from disk. The
 * other tests drive begin, commit and rollback with propagation codes on a manager built straight
 * from the sample config. Their inserts go through a c3p0 pool whose driver enlists each H2
 * connection in the current JTA transaction. The table contents, read back as a comma-separated id
 * string, show which work survived.
 */
package com.allavan.common.transaction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.allavan.common.config.mbean.ConfigMBean;
import com.allavan.common.transaction.mbean.TxManagerConfigHandler;
import com.allavan.common.transaction.mbean.TxManagerConfigModel;
import com.allavan.infra.config.Configuration;
import com.allavan.runtime.core.ApplicationStarter;
import com.allavan.runtime.core.ApplicationStarterTest;
import com.mchange.v2.c3p0.ComboPooledDataSource;
import com.peldelia.ext.common.transaction.JtaTransactionManagerProvider;
import com.peldelia.ext.common.transaction.TransactionManagerHelper;
import com.peldelia.ext.system.management.LocalMBeanServerFactory;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.management.JMX;
import javax.management.ObjectName;
import javax.naming.InitialContext;
import javax.transaction.TransactionManager;

import org.h2.jdbcx.JdbcDataSource;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class TransactionManagerTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void startLoadsTheDefaultGroupAndSavingWritesTheGroupsBack() throws Exception {
        // sampleConfig gives this test a private config copy with its own database file and a free
        // JMX port, so it cannot clash with other starts.
        File dir = ApplicationStarterTest.sampleConfig(folder.newFolder("config"));
        ApplicationStarter starter = new ApplicationStarter();
        starter.start(dir.getPath());
        try {
            // Taken after the start, so this is the manager built from the groups that the start
            // loaded.
            ITransactionManager manager = TransactionManagerFactory.getTransactionManager();
            assertTrue(manager instanceof JtaTransactionManagerProvider);
            assertEquals("Default", TransactionManagerHelper.getTxManagerConfigGroup().getGroupName());
            assertTrue(new InitialContext().lookup("java:/TransactionManager") instanceof TransactionManager);

            // The proxy talks to the in-process MBean server, so no remote connector or
            // credentials are needed here.
            ConfigMBean config = JMX.newMBeanProxy(LocalMBeanServerFactory.getLocalMBeanServer(),
                    new ObjectName("allavan:type=config,app=backend,name=TxManager"), ConfigMBean.class);
            TxManagerConfigModel model = (TxManagerConfigModel) config.getModel();
            // One existing group is changed and one is added, so the saved file must show both an
            // update and an addition.
            model.getTxManagerConfigGroups().get("Default").setPropagation("PROPAGATION_REQUIRES_NEW");
            TxManagerConfigModel.TxManagerConfigGroup jboss = new TxManagerConfigModel.TxManagerConfigGroup();
            jboss.setGroupName("Jboss");
            jboss.setProvider(JtaTransactionManagerProvider.class.getName());
            jboss.setPropagation("PROPAGATION_REQUIRED");
            jboss.setIsolation("ISOLATION_DEFAULT");
            jboss.setTransactionmanager("java:/TransactionManager");
            jboss.setUsertransaction("java:comp/UserTransaction");
            model.addTxManagerConfigGroup(jboss);
            config.saveAndApply(model);

            // The file is parsed again from disk, so these asserts see what saveAndApply wrote
            // rather than the in-memory model.
            Configuration.Module module = Configuration.initConfiguration(new File(dir, "system-config.xml").getPath())
                    .getModule("Transaction");
            assertEquals("PROPAGATION_REQUIRES_NEW", module.getConfigValue("Default", "Propagation"));
            assertEquals("java:/TransactionManager", module.getConfigValue("Jboss", "TransactionManager"));
            // Applying the saved model replaces the manager, so the factory no longer returns the
            // instance taken before the save.
            assertNotSame(manager, TransactionManagerFactory.getTransactionManager());
        } finally {
            // Stopping in finally keeps a failed assertion from leaving this start's MBeans and
            // JMX port in place for later tests.
            starter.stop();
        }
    }

    @Test
    public void commitKeepsAndRollbackUndoesTheWorkOnConnectionsTakenBetween() throws Exception {
        // Each test uses its own in-memory database name, so the rows of different tests never
        // mix.
        ComboPooledDataSource pool = h2Pool("commitRollback");
        try {
            ITransactionManager manager = sampleManager();
            // An empty code array still starts a transaction, since the rollback below removes id
            // 1.
            manager.begin(new int[0]);
            insert(pool, 1);
            manager.rollback();
            manager.begin(new int[] { 0 });
            insert(pool, 2);
            manager.commit();
            // Only id 2 remains, because id 1 was rolled back and id 2 was committed.
            assertEquals("2", ids(pool));
        } finally {
            pool.close();
        }
    }

    @Test
    public void propagationSuspendsJoinsAndRefuses() throws Exception {
        ComboPooledDataSource pool = h2Pool("propagation");
        try {
            ITransactionManager manager = sampleManager();
            // The outer transaction, holding id 1, stays open through the nested begins below.
            manager.begin(new int[] { 0 });
            insert(pool, 1);
            // NOT_SUPPORTED (QuartzTableHelper's begin(new int[]{4})): work runs outside the
            // outer transaction and stays after the outer rollback
            manager.begin(new int[] { 4 });
            insert(pool, 2);
            manager.commit();
            // Code 3 also keeps its work apart from the outer transaction: id 3 is committed on
            // its own and outlives the outer rollback.
            manager.begin(new int[] { 3 });
            insert(pool, 3);
            manager.commit();
            // a joined REQUIRED rollback marks the outer transaction rollback-only
            manager.begin(new int[] { 0 });
            // This rollback ends only the joined scope; the outer transaction is still open but
            // can no longer commit.
            manager.rollback();
            try {
                manager.commit();
                fail("a rollback-only transaction must not commit");
            } catch (RuntimeException expected) {
            }
            // Id 1 went with the rolled-back outer transaction, while 2 and 3 were committed
            // outside it.
            assertEquals("2,3", ids(pool));

            try {
                // After the failed commit no transaction is active, so code 2 is refused with
                // IllegalStateException.
                manager.begin(new int[] { 2 });
                fail("MANDATORY without a transaction");
            } catch (IllegalStateException expected) {
            }
            try {
                // The second array element asks for an isolation level, which this JTA-backed
                // manager refuses.
                manager.begin(new int[] { 0, 2 });
                fail("a JTA transaction has no isolation of its own");
            } catch (IllegalArgumentException expected) {
            }
        } finally {
            pool.close();
        }
    }

    /**
     * The path is relative, so the test must run from the project root, where the config folder
     * is.
     */
    private static ITransactionManager sampleManager() {
        TxManagerConfigHandler handler = new TxManagerConfigHandler(new String[] { "config/system-config.xml" });
        // doApply installs what doLoad read; only after it does the factory return a manager for
        // the sample groups.
        handler.doApply(handler.doLoad());
        return TransactionManagerFactory.getTransactionManager();
    }

    /**
     * A c3p0 pool whose connections enlist the H2 XA data source, bound in JNDI, in the current
     * JTA transaction.
     */
    private static ComboPooledDataSource h2Pool(String name) throws Exception {
        // H2's JdbcDataSource also implements XADataSource, which is the form the transactional
        // driver needs from JNDI.
        JdbcDataSource xa = new JdbcDataSource();
        // DB_CLOSE_DELAY=-1 keeps the in-memory database alive after its last connection closes,
        // so the table created below is still there for the pooled connections.
        xa.setURL("jdbc:h2:mem:" + name + ";DB_CLOSE_DELAY=-1");
        // The table is created on a plain connection, outside any transaction, before the pool
        // exists.
        try (Connection conn = xa.getConnection()) {
            conn.createStatement().execute("create table T (ID int)");
        }
        // rebind replaces any earlier binding under the same name, where bind would fail.
        new InitialContext().rebind("jdbc/" + name, xa);
        ComboPooledDataSource pool = new ComboPooledDataSource();
        // The Arjuna transactional driver turns the "jdbc:arjuna:" URL into a JNDI lookup of the
        // bound data source and enlists its connections in the thread's JTA transaction; that is
        // why the manager's commit and rollback decide the fate of the inserts.
        pool.setDriverClass("com.arjuna.ats.jdbc.TransactionalDriver");
        pool.setJdbcUrl("jdbc:arjuna:jdbc/" + name);
        pool.setUser("");
        pool.setPassword("");
        return pool;
    }

    private static void insert(ComboPooledDataSource pool, int id) throws SQLException {
        // The connection is closed right after each insert, yet the work stays with the
        // transaction until it commits or rolls back.
        try (Connection conn = pool.getConnection(); PreparedStatement insert = conn.prepareStatement("insert into T values (?)")) {
            insert.setInt(1, id);
            insert.execute();
        }
    }

    /**
     * Returns the ids in ascending order joined by commas, for example rows 3 and 2 give "2,3"; an
     * empty table gives an empty string.
     */
    private static String ids(ComboPooledDataSource pool) throws SQLException {
        StringBuilder ids = new StringBuilder();
        try (Connection conn = pool.getConnection();
                ResultSet rs = conn.createStatement().executeQuery("select ID from T order by ID")) {
            while (rs.next()) {
                // A comma goes before every id except the first, which is detected by the builder
                // still being empty.
                ids.append(ids.length() == 0 ? "" : ",").append(rs.getInt(1));
            }
        }
        return ids.toString();
    }
}
