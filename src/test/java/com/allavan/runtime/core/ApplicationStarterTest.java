/*
 * Tests the application start and stop end to end. sampleConfig, which the other tests share,
 * copies the config folder into a temporary directory and points the copy at its own H2 file and a
 * free JMX port. One test connects over the JMX URL returned by start and checks the published
 * MBeans, a saved config change and an operation call. It then checks that stop unregisters
 * everything and closes the connector. The other test runs a second start in a new JVM on a port
 * already in use and expects it to exit with status 1 and the error message.
 */
package com.allavan.runtime.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.allavan.common.config.ConfigurationFactory;
import com.allavan.common.config.mbean.ConfigMBean;
import com.allavan.common.config.mbean.EnvironmentConfigModel;
import com.allavan.infra.config.Configuration;
import com.peldelia.ext.system.management.LocalMBeanServerFactory;

import java.io.File;
import java.net.ServerSocket;
import java.util.Collections;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import javax.management.JMX;
import javax.management.MBeanServerConnection;
import javax.management.ObjectName;
import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;

import org.apache.commons.io.FileUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ApplicationStarterTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * A copy of the sample configuration folder on a free JMX port, with its own database file.
     */
    public static File sampleConfig(File dir) throws Exception {
        // The source folder is relative, so the tests must run from the project root.
        FileUtils.copyDirectory(new File("config"), dir);
        Configuration user = Configuration.initConfiguration(new File(dir, "user-config.xml").getPath());
        // The database file lives inside the copy, so each start has its own;
        // DB_CLOSE_ON_EXIT=FALSE keeps H2 from closing the database in its own shutdown hook.
        user.getModule("DataSource").setValue("default", "Url", "jdbc:h2:" + dir.getAbsolutePath() + "/db;DB_CLOSE_ON_EXIT=FALSE");
        user.save();
        File local = new File(dir, "local-config.xml");
        Configuration config = Configuration.initConfiguration(local.getPath());
        // Port 0 makes the system pick a free port; the socket is closed again so the application
        // can bind that port itself.
        ServerSocket socket = new ServerSocket(0);
        config.getModule("Server").setValue("Default", "JmxPort", String.valueOf(socket.getLocalPort()));
        socket.close();
        config.save();
        return dir;
    }

    /**
     * The credentials go as a String[] of user and password under JMXConnector.CREDENTIALS, the
     * form the standard JMX password check reads.
     */
    private static JMXConnector connect(String url, String user, String password) throws Exception {
        return JMXConnectorFactory.connect(new JMXServiceURL(url),
                Collections.singletonMap(JMXConnector.CREDENTIALS, new String[] { user, password }));
    }

    @Test
    public void startPublishesTheMBeansOverJmxAndStopUndoesIt() throws Exception {
        File dir = sampleConfig(folder.newFolder("config"));
        ApplicationStarter starter = new ApplicationStarter();
        String url = starter.start(dir.getPath());
        try {
            try {
                // A wrong password makes connect throw SecurityException, so no connection ever
                // exists to close.
                connect(url, "admin", "wrong").close();
                fail("a wrong password must be refused");
            } catch (SecurityException expected) {
            }
            JMXConnector connector = connect(url, "admin", "secret");
            MBeanServerConnection connection = connector.getMBeanServerConnection();
            Set<ObjectName> names = connection.queryNames(new ObjectName("allavan:app=backend,*"), null);
            // For every group of the Mbean module in system-config.xml there must be at least one
            // MBean under app=backend with that group's name.
            for (String name : Configuration.initConfiguration(new File(dir, "system-config.xml").getPath())
                    .getModule("Mbean").groupNames()) {
                assertFalse(name, connection.queryNames(new ObjectName("allavan:app=backend,name=" + name + ",*"), null).isEmpty());
            }
            // One MBean carries an extra contribution=demo key; the exact name must be present
            // among the app=backend names.
            assertTrue(names.contains(new ObjectName("allavan:type=config,app=backend,contribution=demo,name=Runtime")));

            ConfigMBean environment = JMX.newMBeanProxy(connection,
                    new ObjectName("allavan:type=config,app=backend,name=Environment"), ConfigMBean.class);
            // The model comes back over the connection as a copy; setting the count has no effect
            // until saveAndApply sends it back.
            EnvironmentConfigModel model = (EnvironmentConfigModel) environment.getModel();
            model.setThreadPoolCount(7);
            environment.saveAndApply(model);
            // The value is read from the file on disk, so it proves the change was saved and not
            // only applied.
            assertEquals("7", Configuration.initConfiguration(new File(dir, "system-config.xml").getPath())
                    .getModule("System").getConfigValue("Default", "ThreadPoolCount"));
            // invoke needs the parameter type names to find the operation; passing the name of a
            // class on the classpath must give Boolean.TRUE.
            assertEquals(Boolean.TRUE, connection.invoke(new ObjectName("allavan:type=management,app=backend,name=SpecialMethod"),
                    "classPresent", new Object[] { "java.lang.String" }, new String[] { "java.lang.String" }));
            connector.close();
        } finally {
            starter.stop();
        }
        // After stop, nothing is left registered under the application's JMX domain in the local
        // MBean server.
        assertTrue(LocalMBeanServerFactory.getLocalMBeanServer().queryNames(new ObjectName("allavan:*"), null).isEmpty());
        assertNull(ConfigurationFactory.getUserLocalConfiguration());
        try {
            // The connector server went with the stop, so connecting to the same URL throws
            // IOException.
            connect(url, "admin", "secret").close();
            fail("the connector must be closed");
        } catch (java.io.IOException expected) {
        }
    }

    @Test
    public void aStartThatFailsEndsTheProgramWithTheError() throws Exception {
        File dir = sampleConfig(folder.newFolder("config"));
        ApplicationStarter starter = new ApplicationStarter();
        // This first instance holds the JMX port that the copy below also names.
        starter.start(dir.getPath());
        try {
            // The copy keeps the same JmxPort, so the second start must fail on the port.
            File copy = folder.newFolder("copy");
            FileUtils.copyDirectory(dir, copy);
            Configuration user = Configuration.initConfiguration(new File(copy, "user-config.xml").getPath());
            // The copy gets its own database file, so the clash is on the port and not on the
            // database.
            user.getModule("DataSource").setValue("default", "Url", "jdbc:h2:" + copy.getAbsolutePath() + "/db");
            user.save();
            File log = new File(folder.getRoot(), "second.log");
            // Runs ApplicationStarter's main in a new JVM with the same classpath; output and
            // errors go into one log file for the check below.
            Process second = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp",
                    System.getProperty("java.class.path"), ApplicationStarter.class.getName(), copy.getPath())
                    .redirectErrorStream(true).redirectOutput(log).start();
            // A process that is still running after 30 seconds is killed and the test fails.
            if (!second.waitFor(30, TimeUnit.SECONDS)) {
                second.destroyForcibly();
                fail("a start on a port in use must end the program");
            }
            // Exit status 1, together with the logged message, is how the failed start ends the
            // program.
            assertEquals(1, second.exitValue());
            assertTrue(FileUtils.readFileToString(log, "UTF-8").contains("Port already in use"));
        } finally {
            starter.stop();
        }
    }
}
