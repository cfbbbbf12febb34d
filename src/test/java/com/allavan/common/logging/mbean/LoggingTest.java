/*
 * Tests how logging context and log levels are configured. AppLoggingConfigHandler turns the
 * printing of context on or off for the sys and engine trace loggers. LoggerInfoImpl builds logger
 * names, user details and context text from the current data context. LogConfigHandler reads log4j
 * XML into a model of levels and applies it to every registered repository whose file path
 * matches. Output is captured by attaching a writer appender to the global loggers, and teardown
 * must undo that and the global context flags.
 */
package com.allavan.common.logging.mbean;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.allavan.common.config.mbean.ConfigMBean;
import com.allavan.data.datacontext.ContextStack;
import com.allavan.data.datacontext.DataContextManager;
import com.allavan.data.datacontext.IDataContext;
import com.allavan.data.datacontext.ISessionMap;
import com.allavan.data.datacontext.IUserObject;
import com.allavan.data.datacontext.UserObject;
import com.allavan.runtime.core.ApplicationStarter;
import com.allavan.runtime.core.ApplicationStarterTest;
import com.allavan.runtime.resource.ContributionMetaData;
import com.allavan.system.logging.LogRepository;
import com.peldelia.common.logging.impl.LoggerInfoImpl;
import com.peldelia.ext.common.logging.LoggerContext;
import com.peldelia.ext.common.logging.LoggerFactory;
import com.peldelia.ext.system.logging.LogRepositoryWeakMap;
import com.peldelia.ext.system.management.LocalMBeanServerFactory;

import java.io.File;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.management.JMX;
import javax.management.ObjectName;

import org.apache.log4j.Hierarchy;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.WriterAppender;
import org.apache.log4j.spi.RootLogger;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class LoggingTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Every captured logger writes into this one buffer, so lastLine sees whichever logger wrote
     * most recently.
     */
    private final StringWriter out = new StringWriter();

    @After
    public void tearDown() {
        for (String name : new String[] { "sys_trace", "engine_trace" }) {
            Logger.getLogger(name).removeAllAppenders();
            Logger.getLogger(name).setLevel(null);
        }
        DataContextManager.current().reset();
        // The context-enabled flags are global state that the tests switch on, so they are turned
        // off again here.
        LoggerContext.setSysLoggerContextEnabled(false);
        LoggerContext.setEngineLoggerContextEnabled(false);
    }

    private void capture() {
        for (String name : new String[] { "sys_trace", "engine_trace" }) {
            Logger.getLogger(name).setLevel(Level.DEBUG);
            Logger.getLogger(name).addAppender(new WriterAppender(new PatternLayout("%c %m%n"), out));
        }
    }

    private String lastLine() {
        // split drops trailing empty strings, so the last element is the last log line written,
        // without the final newline.
        String[] lines = out.toString().split("\n");
        return lines[lines.length - 1];
    }

    private File write(String name, String text) throws Exception {
        File file = folder.newFile(name);
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    /**
     * A minimal data context: its toString supplies the text used as context XML, and it stores
     * whatever engine logger holder it is given.
     */
    private static IDataContext context(final String name, final String text) {
        return new IDataContext() {
            private Object holder;
            public String getName() { return name; }
            public Object getEngineLoggerHolder() { return holder; }
            public void setEngineLoggerHolder(Object engineLoggerHolder) { holder = engineLoggerHolder; }
            public String toString() { return text; }
        };
    }

    @Test
    public void isPrintContextSwitchesTheContextOfSysAndEngineLoggers() throws Exception {
        File file = write("user.xml", "<configuration><module name='Logging' handler='" + AppLoggingConfigHandler.class.getName()
                + "'><group name='IsPrintContext'><configValue key='SysLogger'>TRUE</configValue></group></module></configuration>");
        AppLoggingConfigHandler handler = new AppLoggingConfigHandler(new String[] { file.getPath() });
        LoggingConfigModel model = handler.doLoad();
        assertNull(model.getEnginePrintContextFlag());
        // Applying enables context only for sys loggers: the sys entry gains a uniqueID, but the
        // engine line prints just its type and message.
        handler.doApply(model);
        capture();
        LoggerFactory.getScheduleSysLogger().entry("task1", null, null);
        assertTrue(lastLine(), lastLine().startsWith("sys_trace.schedule [@entry][task1][@uniqueID]["));
        LoggerFactory.getScheduleCurrentEngineLogger().log("start", "[@qName][task1]");
        assertEquals("engine_trace.schedule [@type][start][@qName][task1]", lastLine());

        model.setSysPrintContextFlag(false);
        model.setEnginePrintContextFlag(true);
        // The flags are swapped, saved, then reloaded from the file and applied, so the rest of
        // the test checks the saved values.
        handler.doSave(model);
        handler.doApply(handler.doLoad());
        LoggerFactory.getSQLSysLogger().perform("select 1", "12");
        assertEquals("sys_trace.sql [@perform][select 1][12]", lastLine());
        LoggerFactory.getSqlCurrentEngineLogger().log("connection_close", "[@dsName][default]");
        assertTrue(lastLine(), lastLine().contains("[@dsName][default][@uniqueID]["));

        // Unloading switches context printing off again, so engine lines lose the uniqueID.
        handler.toUnload();
        LoggerFactory.getSqlCurrentEngineLogger().log("connection_close", "");
        assertFalse(lastLine().contains("@uniqueID"));
    }

    @Test
    public void loggerInfoComesFromTheCurrentDataContext() {
        DataContextManager dcm = DataContextManager.current();
        dcm.setContributionMetaData(new ContributionMetaData("demo"));
        IDataContext order = context("biz.order", "<order>\r\n<id>1</id></order>");
        dcm.getContextStack().push(context("biz.parent", "parent"));
        // The order context is pushed last, so it is the current context and parent sits just
        // beneath it.
        dcm.getContextStack().push(order);
        final UserObject user = new UserObject();
        user.setUserId("u1");
        user.setUserName("Ann");
        user.setUserRemoteIP("10.0.0.1");
        dcm.setSessionCtx(new ISessionMap() {
            public IUserObject getUserObject() { return user; }
        });

        LoggerInfoImpl info = new LoggerInfoImpl();
        ContextStack stack = dcm.getContextStack();
        // Engine logger name is built as engine_trace, then category sql, then contribution demo,
        // then the current context name biz.order.
        assertEquals("engine_trace.sql.demo.biz.order", info.getEngineLoggerName("sql"));
        assertEquals(stack.getUniqueID(), info.getLoggerUniqueID());
        assertArrayEquals(new String[] { "10.0.0.1", "u1", "Ann" }, info.getCurrentUserInfo());
        // Each of \r and \n becomes a space, so "<order>\r\n<id>" turns into "<order>  <id>"
        // inside the [@context] field.
        assertEquals("[@context][<order>  <id>1</id></order>]", info.getContextXmlString(order));
        assertEquals("biz.parent", info.getContextParentQName());
        // LoggerInfoImpl places its holder on the current context and returns that same object.
        assertSame(info.getCurrentEngineLoggerHolder(), order.getEngineLoggerHolder());

        capture();
        LoggerContext.setEngineLoggerContextEnabled(true);
        LoggerFactory.getSqlCurrentEngineLogger().log("connection_create", "");
        // With engine context enabled, a line carries the uniqueID, then user IP, id and name,
        // then the context text, in that order.
        assertEquals("engine_trace.sql.demo.biz.order [@type][connection_create][@uniqueID][" + stack.getUniqueID()
                + "][@userIP][10.0.0.1][@userId][u1][@userName][Ann][@context][<order>  <id>1</id></order>]", lastLine());

        dcm.reset();
        // After a reset there is no session, so the user info is three nulls and the logger name
        // is only engine_trace plus the category.
        assertArrayEquals(new String[3], new LoggerInfoImpl().getCurrentUserInfo());
        assertEquals("engine_trace.sql", new LoggerInfoImpl().getEngineLoggerName("sql"));
    }

    @Test
    public void logConfigMBeanReadsSavesAndAppliesTheLogFile() throws Exception {
        File dir = ApplicationStarterTest.sampleConfig(folder.newFolder("config"));
        ApplicationStarter starter = new ApplicationStarter();
        starter.start(dir.getPath());
        try {
            ConfigMBean log = JMX.newMBeanProxy(LocalMBeanServerFactory.getLocalMBeanServer(),
                    new ObjectName("allavan:type=config,app=backend,name=Log"), ConfigMBean.class);
            LogConfigModel model = (LogConfigModel) log.getModel();
            assertEquals("INFO", model.getLevels().get("root"));
            model.getLevels().put("com.allavan.test", "DEBUG");
            // apply changes live levels only. getModel reads the file again, so the new key is
            // absent until saveAndApply writes it.
            log.apply(model);
            assertTrue(Logger.getLogger("com.allavan.test").isDebugEnabled());
            assertNotNull(Logger.getRootLogger().getAppender("console"));
            assertFalse(((LogConfigModel) log.getModel()).getLevels().containsKey("com.allavan.test"));

            log.saveAndApply(model);
            // Loading straight from log4j.xml confirms that saveAndApply wrote the DEBUG entry to
            // disk.
            LogConfigModel saved = new LogConfigHandler(new File(dir, "log4j.xml").getPath()).doLoad();
            assertEquals("DEBUG", saved.getLevels().get("com.allavan.test"));
            // A null level removes the entry, and after the save the logger is no longer at DEBUG.
            saved.getLevels().put("com.allavan.test", null);
            log.saveAndApply(saved);
            assertFalse(Logger.getLogger("com.allavan.test").isDebugEnabled());
        } finally {
            starter.stop();
        }
    }

    @Test
    public void applyReconfiguresOnlyTheRepositoriesOfItsFile() throws Exception {
        File file = write("log4j-a.xml", "<log4j:configuration xmlns:log4j='http://jakarta.apache.org/log4j/'>"
                + "<logger name='a'><level value='WARN'/></logger><category name='b'><priority value='ERROR'/></category>"
                + "<root><level value='INFO'/></root></log4j:configuration>");
        Hierarchy mine = new Hierarchy(new RootLogger(Level.DEBUG));
        Hierarchy other = new Hierarchy(new RootLogger(Level.DEBUG));
        LogRepositoryWeakMap.put("test-a", new LogRepository(file.getPath(), mine));
        // Two repositories with different file paths; applying the handler's file reconfigures
        // only the first.
        LogRepositoryWeakMap.put("test-b", new LogRepository(new File(folder.getRoot(), "b.xml").getPath(), other));

        LogConfigHandler handler = new LogConfigHandler(file.getPath());
        LogConfigModel model = handler.doLoad();
        assertEquals("{a=WARN, b=ERROR, root=INFO}", model.getLevels().toString());
        // Setting a to null removes its level on apply, so that logger inherits; c is created at
        // DEBUG.
        model.getLevels().put("a", null);
        model.getLevels().put("c", "DEBUG");
        handler.doApply(model);
        assertNull(mine.getLogger("a").getLevel());
        assertEquals(Level.ERROR, mine.getLogger("b").getLevel());
        assertEquals(Level.DEBUG, mine.getLogger("c").getLevel());
        assertEquals(Level.INFO, mine.getRootLogger().getLevel());
        // exists returns null because logger b was never created in the other hierarchy, whose
        // root keeps DEBUG.
        assertNull(other.exists("b"));
        assertEquals(Level.DEBUG, other.getRootLogger().getLevel());
        // doApply leaves the file untouched, so loading again returns the original three levels.
        assertEquals("{a=WARN, b=ERROR, root=INFO}", handler.doLoad().getLevels().toString());
    }
}
