/*
 * Drives the scheduling service through its JMX management beans against a running application.
 * Before each test the sample configuration is edited on disk: a database named empty points at an
 * in-memory H2 database, and a scheduler named other gets the table prefix OTHER_. The application
 * is then started and reached over remote JMX as admin. The factory tests check the Quartz
 * triggers and task details those beans build. The manager test schedules real tasks whose target
 * method, listener and Quartz job append to the shared CALLS list, waits for them, and restarts
 * the application to see which tasks remain. The last test creates and drops Quartz tables
 * directly.
 */
package com.allavan.common.schedule;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.allavan.common.schedule.mbean.EnhancedTriggerFactoryMBean;
import com.allavan.common.schedule.mbean.ScheduleManagerMBean;
import com.allavan.common.schedule.mbean.TaskFactoryMBean;
import com.allavan.common.schedule.mbean.TriggerFactoryMBean;
import com.allavan.common.connection.ConnectionHelper;
import com.allavan.infra.config.Configuration;
import com.allavan.runtime.core.ApplicationStarter;
import com.allavan.runtime.core.ApplicationStarterTest;
import com.peldelia.common.schedule.impl.QuartzTableHelper;
import com.peldelia.common.schedule.impl.SchedulerCache;
import com.peldelia.common.schedule.impl.SchedulerFacade;
import com.peldelia.common.schedule.impl.base.LogicflowTaskDetail;
import com.peldelia.common.schedule.impl.base.MethodTaskDetail;
import com.peldelia.common.schedule.impl.base.SCAServiceTaskDetail;
import com.peldelia.ext.common.schedule.ITaskDetail;
import com.peldelia.ext.common.schedule.ITaskListener;
import com.peldelia.ext.common.schedule.ITrigger;
import com.peldelia.ext.common.schedule.TaskExecutionContext;

import java.io.File;
import java.io.Serializable;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.management.JMX;
import javax.management.MBeanServerConnection;
import javax.management.ObjectName;
import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.quartz.CronTrigger;
import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.SimpleTrigger;

public class ScheduleTest {

    /**
     * Records every callback in arrival order. Scheduler threads append to it while the test
     * thread reads it, hence a copy-on-write list. It is static so that the static record method
     * and the job instances run by the scheduler can reach it.
     */
    static final List<String> CALLS = new CopyOnWriteArrayList<String>();

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private File dir;

    private ApplicationStarter starter;

    private JMXConnector connector;

    /** The sample configuration on an H2 file database, a scheduler "other" and a database "empty". */
    @Before
    public void start() throws Exception {
        // Cleared first because the list is static and would otherwise still hold calls from an
        // earlier test.
        CALLS.clear();
        dir = ApplicationStarterTest.sampleConfig(folder.newFolder("config"));
        // The file is changed before the application starts, so the new values are read at
        // start-up.
        Configuration user = Configuration.initConfiguration(new File(dir, "user-config.xml").getPath());
        user.getModule("DataSource").setValue("empty", "Jdbc-Driver", "org.h2.Driver");
        // DB_CLOSE_DELAY=-1 keeps the in-memory database alive after its last connection closes,
        // so tables made through one connection are still there for the next.
        user.getModule("DataSource").setValue("empty", "Url", "jdbc:h2:mem:empty;DB_CLOSE_DELAY=-1");
        // A distinct prefix gives scheduler other its own set of Quartz tables, apart from those
        // of the default scheduler.
        user.getModule("Schedule").setValue("other", "org.quartz.jobStore.tablePrefix", "OTHER_");
        user.save();
        startApp();
    }

    /**
     * start returns the JMX service URL, and the connector logs in with admin and secret. This is
     * split out so the manager test can restart the application partway through.
     */
    private void startApp() throws Exception {
        starter = new ApplicationStarter();
        connector = JMXConnectorFactory.connect(new JMXServiceURL(starter.start(dir.getPath())),
                Collections.singletonMap(JMXConnector.CREDENTIALS, new String[] { "admin", "secret" }));
    }

    @After
    public void stop() throws Exception {
        // The connector is closed before the application that serves it is stopped.
        connector.close();
        starter.stop();
    }

    /**
     * Builds a typed proxy over the remote connection to
     * allavan:type=management,app=backend,name=<name>. The proxy depends on the current connector,
     * so it must be fetched again after a restart.
     */
    private <T> T mbean(String name, Class<T> clazz) throws Exception {
        MBeanServerConnection server = connector.getMBeanServerConnection();
        return JMX.newMBeanProxy(server, new ObjectName("allavan:type=management,app=backend,name=" + name), clazz);
    }

    /** A method task's target. */
    public static String record(String name, Integer count) {
        CALLS.add("record:" + name + count);
        return name + count;
    }

    /**
     * Logs before:<task name> and after:<result>, which lets the manager test check that the
     * listener wraps the target call.
     */
    public static class Listener implements ITaskListener {
        public void taskBeforeExecuted(TaskExecutionContext context) {
            CALLS.add("before:" + context.getTaskName());
        }

        public void taskAfterExecuted(TaskExecutionContext context) {
            CALLS.add("after:" + context.getResult());
        }
    }

    /**
     * Logs job:<job detail name>, so the await below expects the task named q to show up as job:q.
     */
    public static class QuartzJob implements Job, Serializable {
        public void execute(JobExecutionContext context) {
            CALLS.add("job:" + context.getJobDetail().getName());
        }
    }

    /**
     * Polls up to 100 times at 100 ms, about ten seconds in all, until every expected call is
     * present in any order. If time runs out, the assertion message prints the calls that were
     * recorded.
     */
    private static void await(String... calls) throws InterruptedException {
        for (int i = 0; i < 100 && !CALLS.containsAll(Arrays.asList(calls)); i++) {
            Thread.sleep(100);
        }
        assertTrue(CALLS.toString(), CALLS.containsAll(Arrays.asList(calls)));
    }

    @Test
    public void triggerFactoriesBuildEveryKindOfTrigger() throws Exception {
        TriggerFactoryMBean factory = mbean("TriggerFactory", TriggerFactoryMBean.class);
        Date past = new Date(System.currentTimeMillis() - 60000);
        // Truncated to a whole second and set 60 s ahead. For example, 1,000,700 ms becomes
        // 1,060,000 ms, so the exact equality checks below compare against a value with no
        // millisecond part.
        Date start = new Date((System.currentTimeMillis() / 1000 + 60) * 1000);
        Date end = new Date(System.currentTimeMillis() + 3600000);
        ITrigger[] fixed = factory.createFixTimeTrigger(new Date[] { past, start });
        assertEquals(start, fixed[1].getTrigger().getStartTime());
        // A fix-time trigger whose time is already past can no longer fire, while the future one
        // can.
        assertFalse(factory.isTriggerCanFire(fixed[0]));
        assertTrue(factory.isTriggerCanFire(fixed[1]));
        // createImmediateTrigger(500, 3) means three firings 500 ms apart. Quartz counts only the
        // repeats after the first firing, so the repeat count is 2.
        SimpleTrigger simple = (SimpleTrigger) factory.createImmediateTrigger(500, 3).getTrigger();
        assertEquals(500, simple.getRepeatInterval());
        assertEquals(2, simple.getRepeatCount());
        // Each interval factory takes the interval in its own unit: 5 seconds gives 5000 ms, and 2
        // minutes gives 120000 ms.
        assertEquals(5000, ((SimpleTrigger) factory.createSecondIntervalTrigger(5).getTrigger()).getRepeatInterval());
        simple = (SimpleTrigger) factory.createMinuteIntervalTrigger(2, 4, start, end).getTrigger();
        assertEquals(120000, simple.getRepeatInterval());
        assertEquals(end, simple.getEndTime());
        assertEquals(SimpleTrigger.REPEAT_INDEFINITELY,
                ((SimpleTrigger) factory.createHourIntervalTrigger(1).getTrigger()).getRepeatCount());
        // A null start time is replaced by a concrete one rather than being left null.
        assertNotNull(factory.createHourIntervalTrigger(1, 2, null, end).getTrigger().getStartTime());
        // A trigger whose start and end both lie in the past cannot fire.
        assertFalse(factory.isTriggerCanFire(factory.createSecondIntervalTrigger(1, -1, past, past)));
        // Daily at 14:30 becomes the cron 0 30 14 ? * *, whose fields are seconds, minutes, hours,
        // any day of the month, every month and every weekday.
        assertEquals("0 30 14 ? * *", ((CronTrigger) factory.createDailyTrigger(14, 30, null, end).getTrigger()).getCronExpression());
        assertEquals(2, factory.createWeeklyTrigger(2, 8, 0).getTriggerType());
        assertEquals("0 0 8 1 * ?", ((CronTrigger) factory.createMonthlyTrigger(1, 8, 0).getTrigger()).getCronExpression());
        assertEquals(start, factory.createCommonTrigger("0 0/5 * * * ?", start, end).getTrigger().getStartTime());
        // Text that is not a valid cron expression yields null rather than an exception.
        assertNull(factory.createCommonTrigger("not cron"));

        EnhancedTriggerFactoryMBean enhanced = mbean("EnhancedTriggerFactory", EnhancedTriggerFactoryMBean.class);
        // The enhanced factory takes an extra misfire-instruction argument, which ends up on the
        // Quartz trigger it builds.
        assertEquals(SimpleTrigger.MISFIRE_INSTRUCTION_FIRE_NOW, enhanced.createFixTimeTrigger(new Date[] { start },
                SimpleTrigger.MISFIRE_INSTRUCTION_FIRE_NOW)[0].getTrigger().getMisfireInstruction());
        assertEquals(CronTrigger.MISFIRE_INSTRUCTION_DO_NOTHING, enhanced.createDailyTrigger(1, 2,
                CronTrigger.MISFIRE_INSTRUCTION_DO_NOTHING).getTrigger().getMisfireInstruction());
        assertNull(enhanced.createCommonTrigger("not cron", CronTrigger.MISFIRE_INSTRUCTION_DO_NOTHING));
        assertTrue(enhanced.isTriggerCanFire(enhanced.createSecondIntervalTrigger(5, 0)));
    }

    @Test
    public void taskFactoryBuildsEveryKindOfTask() throws Exception {
        TaskFactoryMBean factory = mbean("TaskFactory", TaskFactoryMBean.class);
        // The last argument, true, makes the task stateful, as isStateful confirms.
        ITaskDetail task = factory.createMethodTask("m", "C", "op", new Object[] { "a" }, new ITaskListener[] { new Listener() }, true);
        assertTrue(task instanceof MethodTaskDetail && task.isStateful());
        assertEquals(Arrays.asList("m", "C", "op", "a"), Arrays.asList(task.getTaskName(), task.getTargetName(),
                task.getTargetOperation(), task.getTargetArgs()[0]));
        assertEquals(1, task.getTaskListeners().size());
        assertTrue(factory.createSCAServiceTask("s", "S", "op", null, false) instanceof SCAServiceTaskDetail);
        assertTrue(factory.createLogicflowTask("l", "B", "biz", null, false) instanceof LogicflowTaskDetail);
        task = factory.createQuartzJobTask("q", new QuartzJob());
        // For a Quartz job task, the target is the job's class name and the operation is execute.
        assertEquals(Arrays.asList(QuartzJob.class.getName(), "execute"), Arrays.asList(task.getTargetName(), task.getTargetOperation()));
    }

    @Test
    public void scheduleManagerRunsAndKeepsTasks() throws Exception {
        TaskFactoryMBean tasks = mbean("TaskFactory", TaskFactoryMBean.class);
        TriggerFactoryMBean triggers = mbean("TriggerFactory", TriggerFactoryMBean.class);
        ScheduleManagerMBean manager = mbean("ScheduleManager", ScheduleManagerMBean.class);
        // The default scheduler is already running as soon as the application has started.
        assertTrue(manager.schedulerStarted("default"));
        // no name means the default scheduler
        assertTrue(manager.schedulerStarted(null));
        // Each task gets createSecondIntervalTrigger(1, 1). After the await below, all four are
        // expected in STATE_COMPLETE, so these triggers have finished by then.
        manager.addTask("default", tasks.createMethodTask("m", getClass().getName(), "record", new Object[] { "m", 1 },
                new ITaskListener[] { new Listener() }, false), new ITrigger[] { triggers.createSecondIntervalTrigger(1, 1) });
        manager.addTask("default", tasks.createQuartzJobTask("q", new QuartzJob()), triggers.createSecondIntervalTrigger(1, 1));
        manager.addTask("default", tasks.createSCAServiceTask("s", getClass().getName(), "record", new Object[] { "s", 2 }, false),
                triggers.createSecondIntervalTrigger(1, 1));
        manager.addTask("default", tasks.createLogicflowTask("l", getClass().getName(), "record", new Object[] { "l", 3 }, false),
                triggers.createSecondIntervalTrigger(1, 1));
        await("before:m", "record:m1", "after:m1", "job:q", "record:s2", "record:l3");
        // Checks the order: the listener's before call, then the target call, then the listener's
        // after call.
        assertTrue(CALLS.indexOf("before:m") < CALLS.indexOf("record:m1") && CALLS.indexOf("record:m1") < CALLS.indexOf("after:m1"));
        // Names are sorted before comparing, so the assertion does not depend on the order in
        // which they are returned.
        assertEquals(Arrays.asList("l", "m", "q", "s"), sorted(manager.allTaskNames("default")));
        assertEquals(ScheduleManagerMBean.TASK_TYPE_QUARTZ, manager.taskDetail("default", "q").get("taskType"));
        assertEquals(Arrays.asList("l", "m", "q", "s"), sorted(manager.stateTaskNames("default", ScheduleManagerMBean.STATE_COMPLETE)));

        // Cleared so that the next await sees only the run caused by updateTask.
        CALLS.clear();
        // Giving the completed task m a 10-minute interval trigger runs it again and returns it to
        // STATE_NORMAL, while the other tasks stay complete.
        manager.updateTask("default", "m", triggers.createMinuteIntervalTrigger(10));
        await("record:m1");
        assertArrayEquals(new String[] { "m" }, manager.stateTaskNames("default", ScheduleManagerMBean.STATE_NORMAL));
        manager.pauseTask("default", "m");
        assertArrayEquals(new String[] { "m" }, manager.stateTaskNames("default", ScheduleManagerMBean.STATE_PAUSED));
        manager.resumeTask("default", "m");
        assertArrayEquals(new String[] { "m" }, manager.stateTaskNames("default", ScheduleManagerMBean.STATE_NORMAL));
        // q is deleted here, so the check after the restart expects only l, m and s.
        manager.deleteTask("default", "q");
        assertFalse(Arrays.asList(manager.allTaskNames("default")).contains("q"));
        // stopScheduler and startScheduler report success with true, and schedulerStarted follows
        // them.
        assertTrue(manager.stopScheduler("default"));
        assertFalse(manager.schedulerStarted("default"));
        assertTrue(manager.startScheduler("default"));
        assertTrue(manager.validateDataSource("default"));
        // absent is not a configured data source, so it reports unavailable.
        assertFalse(manager.isDataSourceAvailable("absent"));

        // tasks of a scheduler that is not set to start make it start with the program; at stop all stop
        assertFalse(manager.schedulerStarted("other"));
        manager.addTask("other", tasks.createMethodTask("o", getClass().getName(), "record", new Object[] { "o", 4 }, false),
                triggers.createSecondIntervalTrigger(1));
        // The facade is kept across the stop so that its isStarted can still be checked once the
        // application has shut down.
        SchedulerFacade other = SchedulerCache.getSchedulerInstance("other");
        // Calls the @After method directly to shut everything down partway through. startApp then
        // opens a new connector, so the final @After call still has one to close.
        stop();
        assertFalse(other.isStarted() || SchedulerCache.getSchedulerInstance("default").isStarted());
        startApp();
        // The old proxy belonged to the closed connector, so a new one is fetched.
        manager = mbean("ScheduleManager", ScheduleManagerMBean.class);
        // Tasks l, m and s survive the restart, while q stays gone because it was deleted.
        assertEquals(Arrays.asList("l", "m", "s"), sorted(manager.allTaskNames("default")));
        assertTrue(manager.schedulerStarted("other") && manager.schedulerStarted("default"));
        // Task o runs after the restart, so scheduler other started with its stored task.
        await("record:o4");
    }

    private static List<String> sorted(String[] names) {
        Arrays.sort(names);
        return Arrays.asList(names);
    }

    @Test
    public void quartzTablesAreCreatedAndDropped() throws Throwable {
        // Creates the Quartz tables with prefix T_ in database empty.
        QuartzTableHelper.createQuartzTable("empty", "T_");
        try (Connection conn = ConnectionHelper.getConnection("empty");
                ResultSet rs = conn.createStatement().executeQuery("SELECT COUNT(*) FROM T_LOCKS")) {
            rs.next();
            assertEquals(5, rs.getInt(1));
            // Both counts use the same open connection, so the drop is seen through it without
            // reconnecting.
            assertEquals(12, count(conn));
            QuartzTableHelper.dropQuratzTable("empty", "T_");
            assertEquals(0, count(conn));
        }
    }

    private static int count(Connection conn) throws Exception {
        int tables = 0;
        // In getTables patterns an underscore matches any single character, so it is escaped with
        // a backslash: T\_% then matches only names that start with T_ literally.
        for (ResultSet rs = conn.getMetaData().getTables(null, null, "T\\_%", null); rs.next();) {
            tables++;
        }
        return tables;
    }
}
