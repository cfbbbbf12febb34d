/*
 * Tests configuration handlers and helper methods in the config MBean package. Handlers read one
 * module of an XML file into a typed model and write it back with doSave. A handler can also
 * rewrite the file during load, as the password test shows. A Config MBean wraps a handler for JMX
 * access. SpecialMethod checks classes, files and database settings and returns status constants.
 * Every file is created in a JUnit temporary folder, so each test starts from its own text.
 */
package com.allavan.common.config.mbean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.allavan.infra.config.Configuration;
import com.allavan.system.management.ObjectNameFactory;
import com.peldelia.ext.system.management.LocalMBeanServerFactory;

import java.io.File;
import java.sql.Connection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.management.JMX;
import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.naming.InitialContext;

import org.h2.jdbcx.JdbcDataSource;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ConfigHandlerTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Writes the XML as UTF-8 into a fresh temporary file and returns it.
     */
    private File write(String name, String xml) throws Exception {
        File file = folder.newFile(name);
        Files.write(file.toPath(), xml.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    @Test
    public void handlerReadsOnlyItsModuleAndSavesTheFile() throws Exception {
        // Both modules carry a ThreadPoolCount key, so reading 10 proves the handler looks only
        // inside its own module. The Other module's value of 1 must come back unchanged after the
        // save.
        File file = write("system.xml", "<configuration>"
                + "<module name='Other' handler='x.Y'><group name='Default'><configValue key='ThreadPoolCount'>1</configValue></group></module>"
                + "<module name='System' handler='" + EnvironmentConfigHandler.class.getName() + "'><group name='Default'>"
                + "<configValue key='ThreadPoolCount'>10</configValue><configValue key='Extra'>a</configValue></group></module>"
                + "</configuration>");
        EnvironmentConfigHandler handler = new EnvironmentConfigHandler(new String[] { file.getPath() });
        EnvironmentConfigModel model = handler.doLoad();
        // The model exposes typed values such as the thread pool count as well as untyped keys
        // such as Extra through get and put.
        assertEquals(10, model.getThreadPoolCount());
        assertEquals("a", model.get("Extra"));

        model.setThreadPoolCount(20);
        model.put("Extra", "b");
        handler.doSave(model);

        Configuration reread = Configuration.initConfiguration(file.getPath());
        assertEquals("20", reread.getModule("System").getConfigValue("Default", "ThreadPoolCount"));
        assertEquals("b", reread.getModule("System").getConfigValue("Default", "Extra"));
        assertEquals("1", reread.getModule("Other").getConfigValue("Default", "ThreadPoolCount"));
        // Saving keeps the module's handler attribute, so the file can still be loaded by the same
        // handler class.
        assertEquals(EnvironmentConfigHandler.class.getName(), reread.getModule("System").getHandler());
    }

    @Test
    public void missingOrBrokenFileGivesNoConfiguration() throws Exception {
        // initConfiguration returns null both for a missing file and for XML that is never closed,
        // rather than throwing.
        assertNull(Configuration.initConfiguration(new File(folder.getRoot(), "none.xml").getPath()));
        assertNull(Configuration.initConfiguration(write("broken.xml", "<configuration>").getPath()));
    }

    @Test
    public void plainPasswordIsEncryptedOnLoad() throws Exception {
        // The ampersand is escaped as an XML entity, so the value read back is "pw & more".
        File file = write("local.xml", "<configuration><module name='SecuritySetting' handler='"
                + HttpSecurityConfigHandler.class.getName() + "'><group name='http'>"
                + "<configValue key='user'>admin</configValue><configValue key='password'>pw &amp; more</configValue>"
                + "</group></module></configuration>");
        // Loading a plain password rewrites the file with a value that carries the {3DES} prefix
        // and no plaintext. The model still holds the plain text, and a second load decrypts the
        // stored value back to it.
        HttpSecurityConfigModel model = new HttpSecurityConfigHandler(new String[] { file.getPath() }).doLoad();
        assertEquals("pw & more", model.getPassword());
        String saved = Configuration.initConfiguration(file.getPath()).getModule("SecuritySetting").getConfigValue("http", "password");
        assertTrue(saved.startsWith("{3DES}"));
        assertFalse(saved.contains("pw"));
        assertEquals("pw & more", new HttpSecurityConfigHandler(new String[] { file.getPath() }).doLoad().getPassword());
    }

    @Test
    public void configMBeanLoadsAppliesAndSaves() throws Exception {
        File file = write("runtime.xml", "<configuration><module name='Runtime' handler='"
                + RuntimeConfigHandler.class.getName() + "'><group name='Monitor'><configValue key='Interval'>60</configValue>"
                + "</group></module></configuration>");
        MBeanServer mbs = LocalMBeanServerFactory.getLocalMBeanServer();
        ObjectName name = ObjectNameFactory.buildObjectName("config", "test", "Runtime");
        mbs.registerMBean(new Config(new RuntimeConfigHandler(new String[] { file.getPath() })), name);
        try {
            // The name built with the extra true flag differs from the registered one, yet
            // findObjectName is expected to resolve it to that exact registered name.
            assertEquals(name, ObjectNameFactory.findObjectName(mbs, ObjectNameFactory.buildObjectName("config", "test", "Runtime", true)));
            ConfigMBean proxy = JMX.newMBeanProxy(mbs, name, ConfigMBean.class);
            RuntimeConfigModel model = (RuntimeConfigModel) proxy.getModel();
            assertEquals(60, model.getMonitorInterval());
            model.setMonitorInterval(30);
            // monitorInterval maps to the Interval key of the Monitor group, so saveAndApply
            // writes "30" there.
            proxy.saveAndApply(model);
            assertEquals("30", Configuration.initConfiguration(file.getPath()).getModule("Runtime").getConfigValue("Monitor", "Interval"));
        } finally {
            mbs.unregisterMBean(name);
        }
    }

    @Test
    public void classAssignableFromNeedsBothClasses() {
        SpecialMethod special = new SpecialMethod();
        // classAssignableFrom is true when the first class can be assigned to the second type.
        // String to CharSequence gives true; Object to String gives false. An unknown class name
        // yields false instead of an exception, with or without an explicit class loader.
        assertTrue(special.classAssignableFrom("java.lang.String", "java.lang.CharSequence"));
        assertFalse(special.classAssignableFrom("java.lang.Object", "java.lang.String"));
        assertFalse(special.classAssignableFrom("no.such.Clazz", "java.lang.Object"));
        assertFalse(special.classAssignableFrom("no.such.Clazz", "java.lang.Object", getClass().getClassLoader()));
    }

    @Test
    public void specialMethodsAnswerFromThisServer() throws Exception {
        SpecialMethod special = new SpecialMethod();
        File file = folder.newFile("present.txt");
        assertTrue(special.exists(file.getPath()));
        // exists takes either a path string or a URL, and reports false for a file URL that points
        // at nothing.
        assertTrue(special.exists(file.toURI().toURL()));
        assertFalse(special.exists(new File(folder.getRoot(), "absent.txt").toURI().toURL()));
        assertTrue(special.classPresent("java.lang.String"));
        assertFalse(special.classPresent("no.such.Clazz"));
        assertEquals(1, special.serverContext().getStartupMode());
        assertEquals(-60, special.validateApplication(null, null, "any", null, 0));
    }

    @Test
    public void validatesADatabaseConfiguration() throws Exception {
        SpecialMethod special = new SpecialMethod();
        // DB_CLOSE_DELAY=-1 keeps the in-memory H2 database alive between connections. The first
        // call creates it with user sa and password pw, which is why the later call with password
        // "wrong" is refused as a credentials error.
        String url = "jdbc:h2:mem:validate;DB_CLOSE_DELAY=-1";
        assertEquals(SpecialMethod.VALID, special.validateC3p0DBConfig("org.h2.Driver", url, "sa", "pw", Connection.TRANSACTION_READ_COMMITTED, "select 1"));
        // An unloadable driver class is reported as DRIVER_ERROR before any connection is tried.
        assertEquals(SpecialMethod.DRIVER_ERROR, special.validateC3p0DBConfig("no.such.Driver", url, "sa", "pw", -1, null));
        assertEquals(SpecialMethod.USERORPWD_EEROR, special.validateC3p0DBConfig("org.h2.Driver", url, "sa", "wrong", -1, null));
        // Valid credentials with a test statement that cannot run as given produce TESTSQL_ERROR,
        // kept apart from connection failures.
        assertEquals(SpecialMethod.TESTSQL_ERROR, special.validateC3p0DBConfig("org.h2.Driver", url, "sa", "pw", -1, "delete from x"));

        JdbcDataSource dataSource = new JdbcDataSource();
        dataSource.setURL(url);
        dataSource.setUser("sa");
        dataSource.setPassword("pw");
        InitialContext context = new InitialContext();
        // The name bound here is resolved under the java:comp/env/ prefix as well, while an
        // unbound name gives JNDINAME_NOT_FOUND.
        context.bind("jdbc/validate", dataSource);
        try {
            assertEquals(SpecialMethod.VALID, special.validateJndiConn("java:comp/env/jdbc/validate", -1, "select 1"));
            assertEquals(SpecialMethod.JNDINAME_NOT_FOUND, special.validateJndiConn("jdbc/absent", -1, "select 1"));
        } finally {
            // Unbinding in finally keeps the JNDI name free for later tests in the same JVM.
            context.unbind("jdbc/validate");
        }
    }
}
