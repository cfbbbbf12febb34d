/*
 * Tests the statistics subsystem through its config bean, its start-up listener and its monitor
 * bean. Each test starts the application from a copy of the sample configuration, sometimes edited
 * on disk first, and connects over remote JMX. The @After method tears down whatever start
 * created. Work is recorded by pushing an SQL message before it and popping it afterwards, as run
 * does. Counts, timings and open state are then read back through StatisticMBean or the static
 * StatisticTypeManager and StatisticControl2.
 */
package com.allavan.common.statistic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.allavan.common.config.mbean.ConfigMBean;
import com.allavan.common.statistic.exception.UnknowStatisticTypeException;
import com.allavan.common.statistic.mbean.StatisticConfigModel;
import com.allavan.common.statistic.mbean.StatisticMBean;
import com.allavan.infra.config.Configuration;
import com.allavan.runtime.core.ApplicationStarter;
import com.allavan.runtime.core.ApplicationStarterTest;
import com.allavan.runtime.core.RuntimeEvent;
import com.peldelia.common.statistic.impl.StatisticStartUpListener;
import com.peldelia.ext.common.statistic.SQLStatisticMessage;
import com.peldelia.ext.common.statistic.StatisticControl2;

import java.io.File;
import java.util.Collections;
import java.util.List;

import javax.management.JMX;
import javax.management.MBeanServerConnection;
import javax.management.ObjectName;
import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class StatisticTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private ApplicationStarter starter;

    private JMXConnector connector;

    @After
    public void stop() throws Exception {
        // Either field may be null when a test failed before start or already stopped and cleared
        // them, so each is checked.
        if (connector != null) {
            connector.close();
        }
        if (starter != null) {
            starter.stop();
        }
    }

    /**
     * Starts the application, logs in with admin and secret, and keeps starter and connector so
     * that stop can release them.
     */
    private MBeanServerConnection start(File dir) throws Exception {
        starter = new ApplicationStarter();
        String url = starter.start(dir.getPath());
        connector = JMXConnectorFactory.connect(new JMXServiceURL(url),
                Collections.singletonMap(JMXConnector.CREDENTIALS, new String[] { "admin", "secret" }));
        return connector.getMBeanServerConnection();
    }

    /**
     * The push and pop bracket one run: the message counts as running in between, and millis sets
     * how long it is timed. With 0 the run is still counted.
     */
    private static void run(String sql, long millis) throws InterruptedException {
        StatisticManager.push(new SQLStatisticMessage(sql));
        Thread.sleep(millis);
        StatisticManager.pop();
    }

    @Test
    public void configuredTypesBecomeTheOpenTypesAndSavingWritesThemBack() throws Exception {
        File dir = ApplicationStarterTest.sampleConfig(folder.newFolder("config"));
        File user = new File(dir, "user-config.xml");
        Configuration config = Configuration.initConfiguration(user.getPath());
        config.getModule("Statistic").setValue("Sql", "Queue-Length", "20");
        config.getModule("Statistic").setValue("Service", "Status", "Open");
        config.getModule("Statistic").setValue("Service", "Queue-Length", "2000");
        config.save();
        ConfigMBean statisticConfig = JMX.newMBeanProxy(start(dir),
                new ObjectName("allavan:type=config,app=backend,name=StatisticConfig"), ConfigMBean.class);

        StatisticConfigModel model = (StatisticConfigModel) statisticConfig.getModel();
        // Status is reported in lower case as open or close, and Sql has the display name SQL.
        assertEquals("open", model.getTypes().get("Sql").getStatus());
        assertEquals(20, model.getTypes().get("Sql").getQueueLength());
        assertEquals("SQL", model.getTypes().get("Sql").getDisplayName());
        // Service comes back closed with queue length 50 rather than the Open and 2000 written
        // above.
        assertEquals("close", model.getTypes().get("Service").getStatus());
        assertEquals(50, model.getTypes().get("Service").getQueueLength());
        // Only Sql is open, so exactly one open type is counted.
        assertEquals(1, StatisticTypeManager.getInstance().getOpenTypeCount());
        assertTrue(StatisticTypeManager.getInstance().isEnabledSQL());

        model.getTypes().get("Sql").setOpen(false);
        model.getTypes().get("Service").setOpen(true);
        statisticConfig.saveAndApply(model);
        // Re-reading the file shows that saveAndApply writes the model back as well as applying
        // it, with Service's queue length saved as 50.
        Configuration saved = Configuration.initConfiguration(user.getPath());
        assertEquals("close", saved.getModule("Statistic").getConfigValue("Sql", "Status"));
        assertEquals("open", saved.getModule("Statistic").getConfigValue("Service", "Status"));
        assertEquals("50", saved.getModule("Statistic").getConfigValue("Service", "Queue-Length"));
        assertFalse(StatisticTypeManager.getInstance().isEnabledSQL());
        assertTrue(StatisticTypeManager.getInstance().isEnabled("Service"));

        model.getTypes().get("Service").setOpen(false);
        // apply changes the live state without saving, and closing the last open type closes
        // statistics as a whole.
        statisticConfig.apply(model);
        assertFalse(StatisticControl2.isStatisticOpen());
    }

    @Test
    public void startOpensStatisticsWhenAGroupIsOpenAndStopClosesThem() throws Exception {
        File dir = ApplicationStarterTest.sampleConfig(folder.newFolder("config"));
        // Without the statistic config MBean only the start listener can open statistics.
        Configuration system = Configuration.initConfiguration(new File(dir, "system-config.xml").getPath());
        system.getModule("Mbean").deleteGroup("StatisticConfig");
        system.save();
        // Closed beforehand, so the assertion after start proves the start listener opened
        // statistics.
        StatisticControl2.closeStatistic();
        start(dir);
        assertTrue(StatisticControl2.isStatisticOpen());
        stop();
        // The fields are cleared after the manual stop so that @After does not stop or close them
        // a second time.
        starter = null;
        connector = null;
        assertFalse(StatisticControl2.isStatisticOpen());

        Configuration user = Configuration.initConfiguration(new File(dir, "user-config.xml").getPath());
        user.getModule("Statistic").setValue("Sql", "Status", "Open");
        // After the application has stopped, running the start listener by itself with a
        // configuration that opens Sql still leaves statistics closed.
        new StatisticStartUpListener().start(new RuntimeEvent(user));
        assertFalse(StatisticControl2.isStatisticOpen());
    }

    @Test
    public void runsAreCountedAndTimedWhileOpenAndTheMBeanControlsThem() throws Exception {
        StatisticMBean statistic = JMX.newMBeanProxy(start(ApplicationStarterTest.sampleConfig(folder.newFolder("config"))),
                new ObjectName("allavan:type=monitor,app=backend,name=Statistic"), StatisticMBean.class);
        // Clears data left in the static manager by earlier tests.
        statistic.clear();
        run("ds:select 1", 0);
        // The nested push keeps select 2 running for at least 30 ms while select 1 is pushed on
        // top, so two objects are running at once.
        StatisticManager.push(new SQLStatisticMessage("ds:select 2"));
        Thread.sleep(30);
        StatisticManager.push(new SQLStatisticMessage("ds:select 1"));
        assertEquals(2, statistic.getRunningObjects("Sql").size());
        // pop ends the most recent push first, which leaves select 2 as the one still running.
        StatisticManager.pop();
        assertEquals("ds:select 2", statistic.getRunningObjects("Sql", 5).get(0).getName());
        StatisticManager.pop();
        assertTrue(statistic.getRunningObjects("Sql").isEmpty());

        List<StatisticMessage> counts = statistic.getRunCount("Sql");
        assertEquals("ds:select 1", counts.get(0).getName());
        // select 1 ran twice, once in run and once nested, while select 2 ran once, and the counts
        // are listed highest first.
        assertEquals(2, counts.get(0).getCount());
        assertEquals(1, counts.get(1).getCount());
        List<StatisticMessage> times = statistic.getRunTime("Sql");
        // Times are listed longest first, so select 2, with its 30 ms sleep, comes first.
        assertEquals("ds:select 2", times.get(0).getName());
        assertTrue(times.get(0).getElapsedTime() >= 30);
        assertTrue(times.get(0).getBeginTime() > 0);
        assertEquals(1, statistic.getRunTime("Sql", 1).size());

        // Shrinking the queue to 1 also trims the recorded counts down to one entry.
        statistic.setQueueLength("Sql", 1);
        assertEquals(1, statistic.getQueueLength("Sql"));
        assertEquals(1, statistic.getRunCount("Sql").size());
        // The form without a type still changes Sql's queue length.
        statistic.setQueueLength(50);
        assertEquals(50, statistic.getQueueLength("Sql"));

        // Closing the only open type closes statistics, so the run that follows is not counted.
        statistic.close("Sql");
        assertFalse(StatisticControl2.isStatisticOpen());
        run("ds:select 1", 0);
        statistic.open();
        assertTrue(StatisticTypeManager.getInstance().isEnabledSQL());
        statistic.close();
        run("ds:select 1", 0);
        // The runs made while closed were not counted, so select 1 is still at 2.
        assertEquals(2, statistic.getRunCount("Sql").get(0).getCount());
        try {
            // An unknown type name is refused with UnknowStatisticTypeException.
            statistic.open("Nope");
            fail("an unknown type must be refused");
        } catch (UnknowStatisticTypeException expected) {
        }
        statistic.open("Sql");
        run("ds:select 1", 0);
        // Reopening Sql alone counts again, taking select 1 to 3.
        assertEquals(3, statistic.getRunCount("Sql").get(0).getCount());

        // Clearing one type empties both its counts and its times.
        statistic.clear("Sql");
        assertTrue(statistic.getRunCount("Sql").isEmpty());
        assertTrue(statistic.getRunTime("Sql", 5).isEmpty());
    }
}
