/*
 * Starts the sample application on in-memory H2 databases and reaches its MBeans over a remote JMX
 * connection to test the connection layer. One test covers data source lookup by name, by
 * contribution alias and by default. Another checks how the statistic MBean tracks connections,
 * statements and result sets that were never closed. Two more look at the SQL trace and slow-SQL
 * logs and at the top-SQL statistics. Setup and teardown share the starter, the connector and the
 * global log4j loggers, and both must reset them so tests stay independent.
 */
package com.allavan.common.connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.allavan.common.config.mbean.ConfigMBean;
import com.allavan.common.connection.mbean.ConnectionConfigModel;
import com.allavan.common.connection.mbean.IStackTrackBean;
import com.allavan.common.connection.mbean.ResultSetStatBean;
import com.allavan.common.connection.mbean.SqlExecutedFrequencyStatBean;
import com.allavan.common.connection.mbean.SqlExecutedTimeStatBean;
import com.allavan.common.connection.mbean.StatementStatBean;
import com.allavan.common.connection.mbean.StatisticManagerMBean;
import com.allavan.common.statistic.mbean.StatisticMBean;
import com.allavan.data.datacontext.DataContextManager;
import com.allavan.infra.config.Configuration;
import com.allavan.runtime.core.ApplicationStarter;
import com.allavan.runtime.core.ApplicationStarterTest;
import com.allavan.runtime.resource.ContributionMetaData;
import com.allavan.system.exception.EOSRuntimeException;
import com.peldelia.ext.infra.connection.ConnectionWrapper;
import com.peldelia.ext.infra.connection.ResultSetWrapper;
import com.peldelia.ext.infra.connection.StatementWrapper;

import java.io.File;
import java.io.StringWriter;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import javax.management.JMX;
import javax.management.MBeanServerConnection;
import javax.management.ObjectName;
import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;
import javax.naming.InitialContext;
import javax.sql.DataSource;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.WriterAppender;
import org.h2.jdbcx.JdbcDataSource;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ConnectionTest {

    /**
     * Loggers the trace test attaches appenders to; teardown resets each of them because log4j
     * loggers are global to the JVM.
     */
    private static final String[] LOGGERS = { "engine_trace", "sys_trace",
            "com.peldelia.common.connection.impl.synchronization.TraceLoggerStatementSynchronization" };

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private ApplicationStarter starter;

    private JMXConnector connector;

    private MBeanServerConnection server;

    /**
     * The sample configuration on an in-memory H2 database, with a second data source "reports"
     * found in JNDI and the demo contribution's alias "reportsDs" for it.
     */
    @Before
    public void start() throws Exception {
        // The sample files are copied into the temporary folder, so the edits below never touch
        // shared copies.
        File dir = ApplicationStarterTest.sampleConfig(folder.newFolder("config"));
        Configuration user = Configuration.initConfiguration(new File(dir, "user-config.xml").getPath());
        user.getModule("DataSource").setValue("default", "Url", "jdbc:h2:mem:default;DB_CLOSE_DELAY=-1");
        // With a Jndi-Name the reports data source is looked up rather than built as a pool; the
        // lookup test expects it to be the very object bound in JNDI.
        user.getModule("DataSource").setValue("reports", "Jndi-Name", "jdbc/reports");
        user.save();
        JdbcDataSource reports = new JdbcDataSource();
        reports.setURL("jdbc:h2:mem:reports;DB_CLOSE_DELAY=-1");
        // Bound before start so the lookup during start succeeds; rebind replaces any binding a
        // failed earlier run left behind.
        new InitialContext().rebind("jdbc/reports", reports);
        Configuration demo = Configuration.initConfiguration(new File(dir, "contributions/demo.xml").getPath());
        demo.getModule("ContributionDataSource").setValue("Reference", "reportsDs", "reports");
        demo.save();
        starter = new ApplicationStarter();
        // start returns the JMX service URL; the connector authenticates with a user name and
        // password pair passed as credentials.
        String url = starter.start(dir.getPath());
        connector = JMXConnectorFactory.connect(new JMXServiceURL(url),
                Collections.singletonMap(JMXConnector.CREDENTIALS, new String[] { "admin", "secret" }));
        server = connector.getMBeanServerConnection();
    }

    @After
    public void stop() throws Exception {
        for (String name : LOGGERS) {
            Logger.getLogger(name).removeAllAppenders();
            // Setting the level to null makes each logger inherit again, undoing the DEBUG level
            // the trace test set.
            Logger.getLogger(name).setLevel(null);
        }
        // Clears the thread's data context, since one test sets the current contribution on it.
        DataContextManager.current().reset();
        // Null checks cover a setup that failed partway and the lookup test, which stops the
        // starter itself and clears the field.
        if (connector != null) {
            connector.close();
        }
        if (starter != null) {
            starter.stop();
        }
        new InitialContext().unbind("jdbc/reports");
    }

    /**
     * Builds a name of the form allavan:type=monitor,app=backend,name=ConnectionStatistic and
     * returns a typed proxy over the remote connection.
     */
    private <T> T mbean(String type, String name, Class<T> clazz) throws Exception {
        return JMX.newMBeanProxy(server, new ObjectName("allavan:type=" + type + ",app=backend,name=" + name), clazz);
    }

    /**
     * Collects ids into a set so assertions do not depend on the order in which the MBean lists
     * beans.
     */
    private static Set<String> ids(IStackTrackBean[] beans) {
        Set<String> ids = new HashSet<String>();
        for (IStackTrackBean bean : beans) {
            ids.add(bean.getId());
        }
        return ids;
    }

    private static Set<String> set(String... values) {
        return new HashSet<String>(Arrays.asList(values));
    }

    @Test
    public void dataSourcesByNameByContributionAliasAndTheDefault() throws Exception {
        DataSource reports = DataSourceHelper.getDataSource("reports");
        assertSame(new InitialContext().lookup("jdbc/reports"), reports);
        assertSame(DataSourceHelper.getDataSource(), DataSourceHelper.getDataSource("default"));
        assertNotSame(DataSourceHelper.getDataSource(), reports);
        // An unknown data source name falls back to the default one, as does the unmapped
        // contribution alias demoDs below. Only default and reports are registered.
        assertSame(DataSourceHelper.getDataSource(), DataSourceHelper.getDataSource("absent"));
        assertSame(reports, DataSourceHelper.getContributionDataSource("demo", "reportsDs"));
        assertSame(DataSourceHelper.getDataSource(), DataSourceHelper.getContributionDataSource("demo", "demoDs"));
        assertEquals(set("default", "reports"), set(DataSourceHelper.dataSourceNames()));

        try (Connection conn = ConnectionHelper.getConnection()) {
            assertEquals("default", ((ConnectionWrapper) conn).getDataSourceName());
            // The reported URL lacks the ;DB_CLOSE_DELAY=-1 suffix that the configuration set.
            assertEquals("jdbc:h2:mem:default", ((ConnectionWrapper) conn).getURL());
        }
        DataSource pool = DataSourceHelper.getDataSource();
        // With the current contribution set, the one-argument alias lookups resolve against demo.
        DataContextManager.current().setContributionMetaData(new ContributionMetaData("demo"));
        assertSame(reports, DataSourceHelper.getContributionDataSource("reportsDs"));
        try (Connection conn = ConnectionHelper.getCurrentContributionConnection("reportsDs");
                Statement statement = conn.createStatement()) {
            assertEquals("reports", ((ConnectionWrapper) conn).getDataSourceName());
            assertEquals("jdbc:h2:mem:reports", ((ConnectionWrapper) conn).getURL());
            assertTrue(statement.executeQuery("select 1").next());
        }
        try {
            // Unlike getDataSource, an unknown alias on an explicit contribution is refused with
            // an EOSRuntimeException of code 13102000.
            ConnectionHelper.getContributionConnection("demo", "nope");
            fail("an unknown alias must be refused");
        } catch (EOSRuntimeException e) {
            assertEquals("13102000", e.getCode());
        }

        // Stopping empties the data source registry and closes the default pool. The field is
        // cleared so teardown does not stop the starter twice.
        starter.stop();
        starter = null;
        assertEquals(0, DataSourceHelper.dataSourceNames().length);
        try {
            pool.getConnection();
            fail("a pool is closed at stop");
        } catch (SQLException expected) {
        }
    }

    @Test
    public void unclosedObjectsAreListedWithTheirStacksAndClearedByName() throws Exception {
        StatisticManagerMBean monitor = mbean("monitor", "ConnectionStatistic", StatisticManagerMBean.class);
        // Drops tracking left by earlier tests so only this test's objects are counted.
        monitor.clearConnectionCache();
        ConnectionWrapper first = (ConnectionWrapper) ConnectionHelper.getConnection("reports");
        ConnectionWrapper second = (ConnectionWrapper) ConnectionHelper.getConnection("reports");
        Connection third = ConnectionHelper.getConnection("reports");
        StatementWrapper a = (StatementWrapper) first.createStatement();
        ResultSetWrapper rs = (ResultSetWrapper) a.executeQuery("select 1");
        StatementWrapper b = (StatementWrapper) second.prepareStatement("select 2");
        StatementWrapper c = (StatementWrapper) second.createStatement();
        // The third connection is closed, so two stay listed as unclosed, while the maximum count
        // keeps the peak of 3.
        third.close();

        assertEquals(set(first.getId(), second.getId()), ids(monitor.getUnClosedConnectionStatBean("reports")));
        assertEquals(2, monitor.getCurrentConnCount("reports"));
        assertEquals(3, monitor.getMaxConnCount("reports"));
        // A data source with no connections reports a maximum of 0.
        assertEquals(0, monitor.getMaxConnCount("unused"));
        // Each tracked object records the stack at its creation, so the test method's name appears
        // in it.
        assertTrue(monitor.getUnClosedConnectionStatBean()[0].getStackTrack().contains("unclosedObjectsAreListed"));
        StatementStatBean[] statements = monitor.getUnClosedStatementStatBean("reports");
        assertEquals(set(a.getId(), b.getId(), c.getId()), ids(statements));
        assertTrue(statements[0].getStackTrack().contains("unclosedObjectsAreListed"));
        ResultSetStatBean[] resultSets = monitor.getUnClosedResultSetStatBean();
        assertEquals(set(rs.getId()), ids(resultSets));
        // A result set keeps the id of the statement that produced it.
        assertEquals(a.getId(), resultSets[0].getStatementId());
        assertTrue(resultSets[0].getStackTrack().contains("unclosedObjectsAreListed"));
        rs.close();
        assertEquals(0, monitor.getUnClosedResultSet("reports").length);

        // a statement id names that statement only
        monitor.clearStatementCache(new String[] { c.getId() }, "reports");
        assertEquals(set(a.getId(), b.getId()), ids(monitor.getUnClosedStatementStatBean("reports")));
        // a connection id names that connection and its statements only
        monitor.clearConnectionCache(new String[] { second.getId() }, "reports");
        assertEquals(set(first.getId()), ids(monitor.getUnClosedConnectionStatBean("reports")));
        assertEquals(set(a.getId()), ids(monitor.getUnClosedStatementStatBean("reports")));
        monitor.clearConnectionCache();
        assertEquals(0, monitor.getUnClosedConnectionStatBean().length);
        assertEquals(0, monitor.getUnClosedStatementStatBean().length);
        // Clearing tracking leaves the peak connection count untouched.
        assertEquals(3, monitor.getMaxConnCount("reports"));
        // Clearing only removed the tracking entries; the real connections are still open and are
        // closed here.
        first.close();
        second.close();
    }

    @Test
    public void sqlTraceAndSlowSqlLogsWriteTheStatements() throws Exception {
        StringWriter out = new StringWriter();
        for (String name : LOGGERS) {
            Logger.getLogger(name).setLevel(Level.DEBUG);
            Logger.getLogger(name).addAppender(new WriterAppender(new PatternLayout("%c %m%n"), out));
        }
        ConfigMBean config = mbean("config", "Connection", ConfigMBean.class);
        ConnectionConfigModel model = (ConnectionConfigModel) config.getModel();
        // A threshold of 0 puts every statement in the slow-SQL log, which produces the
        // sys_trace.sql perform line checked below.
        model.setLogSqlWhenTimeout(0);
        // apply changes the running settings only; nothing is written to the configuration file.
        config.apply(model);
        try (Connection conn = ConnectionHelper.getConnection(); Statement statement = conn.createStatement()) {
            statement.execute("select 1");
            try {
                // A failing statement still logs an "execute error" trace line before the
                // SQLException reaches the caller.
                statement.execute("select nothing");
                fail("a wrong statement");
            } catch (SQLException expected) {
            }
        }
        String log = out.toString();
        assertTrue(log, log.contains("[@type][connection_create][@dbType][H2]"));
        assertTrue(log, log.contains("[@dsName][default][@dbUrl][jdbc:h2:mem:default]"));
        assertTrue(log, log.contains("[@type][connection_close]"));
        assertTrue(log, log.contains("Sql[select 1] execute begin."));
        assertTrue(log, log.contains("Sql[select 1] execute end."));
        assertTrue(log, log.contains("Sql[select nothing] execute error."));
        assertTrue(log, log.contains("sys_trace.sql [@perform][select 1]["));

        // With a very high threshold, select 2 still gets the begin and end trace lines but no
        // perform line.
        model.setLogSqlWhenTimeout(100000);
        config.apply(model);
        try (Connection conn = ConnectionHelper.getConnection(); PreparedStatement statement = conn.prepareStatement("select 2")) {
            statement.executeQuery();
        }
        log = out.toString();
        assertTrue(log, log.contains("Sql[select 2] execute end."));
        assertFalse(log, log.contains("[@perform][select 2]"));
    }

    @Test
    public void sqlRunThroughAWrappedConnectionShowsInTheTops() throws Exception {
        // Resets the shared statistics so the top lists hold only this test's statements.
        mbean("monitor", "Statistic", StatisticMBean.class).clear();
        try (Connection conn = ConnectionHelper.getConnection(); PreparedStatement statement = conn.prepareStatement("select ?")) {
            // Two runs of one prepared statement with different parameters count as one SQL text,
            // "select ?", with a count of 2.
            for (int i = 0; i < 2; i++) {
                statement.setInt(1, i);
                statement.executeQuery();
            }
            // The plain statement is not closed on its own; closing the connection covers it. It
            // adds the second distinct entry, select 3.
            conn.createStatement().execute("select 3");
        }
        StatisticManagerMBean monitor = mbean("monitor", "ConnectionStatistic", StatisticManagerMBean.class);
        SqlExecutedFrequencyStatBean top = monitor.getFrequencyTop("default", 5).get(0);
        assertEquals("default", top.getDataSourceName());
        assertEquals("select ?", top.getSql());
        assertEquals(2, top.getCount());
        assertEquals(2, monitor.getFrequencyTop("default", 5).size());
        Set<String> sqls = new HashSet<String>();
        for (SqlExecutedTimeStatBean bean : monitor.getExectutionTop("default", 5)) {
            sqls.add(bean.getDataSourceName() + ":" + bean.getSql());
            // Every entry in the execution-time top carries a recorded start time.
            assertTrue(bean.getStartMillis() > 0);
        }
        assertEquals(set("default:select ?", "default:select 3"), sqls);
    }
}
