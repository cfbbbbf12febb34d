/*
 * Tests the asynchronous method templates against an application started from a sample
 * configuration with a thread pool of two. The test class is itself the call target: whoAmI
 * records the worker thread and returns a tag with the user id from the current data context, fail
 * throws, and sleep waits. The static threads and told collections are shared between those
 * targets, the Callback and the assertions, and start clears them before each test. The thread and
 * JMS templates are both checked for results, callbacks, exceptions and timeouts, and one test
 * checks that stopping the application shuts the pool and unbinds the invoke queue.
 */
package com.allavan.common.asyn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.allavan.data.datacontext.DataContextManager;
import com.allavan.data.datacontext.IMUODataContext;
import com.allavan.data.datacontext.IUserObject;
import com.allavan.data.datacontext.UserObject;
import com.allavan.infra.config.Configuration;
import com.allavan.runtime.core.ApplicationStarter;
import com.allavan.runtime.core.ApplicationStarterTest;
import com.peldelia.common.asyn.impl.ExecutorServiceCache;
import com.peldelia.ext.common.asyn.startup.EOSConfigSettings;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeoutException;

import javax.naming.InitialContext;
import javax.naming.NameNotFoundException;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class AsynMethodTemplateFactoryTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private ApplicationStarter starter;

    /**
     * A concurrent set, because whoAmI runs on pool threads; its size is the number of distinct
     * workers that ran calls.
     */
    static final Set<String> threads = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());

    /**
     * Filled by Callback from worker threads, in the order the callbacks fire.
     */
    static final List<String> told = Collections.synchronizedList(new ArrayList<String>());

    /** 调用目标：返回标记和执行时的用户 */
    public String whoAmI(String tag) throws InterruptedException {
        threads.add(Thread.currentThread().getName());
        // The 200 ms pause keeps each worker busy, so four calls spread over both pool threads
        // instead of one thread serving them all.
        Thread.sleep(200);
        // Reads the user from the context of the thread running the call, which shows whether the
        // template brought the caller's context across.
        return tag + " " + DataContextManager.current().getMUODataContext().getUserObject().getUserId();
    }

    /**
     * Call target that always throws IllegalArgumentException, so the templates must carry it back
     * to getObject and to onFailure.
     */
    public void fail(String message) {
        throw new IllegalArgumentException(message);
    }

    /**
     * Call target that runs longer than a short getObject wait, to provoke a timeout.
     */
    public void sleep(long millis) throws InterruptedException {
        Thread.sleep(millis);
    }

    @Before
    public void start() throws Exception {
        File dir = ApplicationStarterTest.sampleConfig(folder.newFolder("config"));
        Configuration system = Configuration.initConfiguration(new File(dir, "system-config.xml").getPath());
        // The pool size set here is what makes exactly two thread names appear in the thread test.
        system.getModule("System").setValue("Default", "ThreadPoolCount", "2");
        system.save();
        starter = new ApplicationStarter();
        starter.start(dir.getPath());
        // Cleared after startup, so nothing recorded while starting or by an earlier test reaches
        // the assertions.
        threads.clear();
        told.clear();
    }

    @After
    public void stop() {
        // starter is null when a test already stopped it, which avoids stopping twice.
        if (starter != null) {
            starter.stop();
        }
    }

    @Test
    public void threadTemplatesRunOnThePoolWithTheUserContextAndTellTheCallback() throws Exception {
        // The context is given explicitly, so every call runs as alice whichever thread invokes
        // it.
        AsynMethodTemplate template = AsynMethodTemplateFactory.createThreadAsynMethodTemplate(muo("alice"));
        List<IAsynHandler> handlers = new ArrayList<IAsynHandler>();
        for (int i = 0; i < 4; i++) {
            // Four calls on a pool of two threads: with the pause in whoAmI both workers serve
            // calls, giving exactly two names below.
            handlers.add(template.invoke(getClass().getName(), "whoAmI", new Object[] { "call" }, new Callback()));
        }
        for (IAsynHandler handler : handlers) {
            assertEquals("call alice", handler.getObject(5000));
            assertTrue(handler.isCompleted());
        }
        assertEquals(2, threads.size());
        // All four entries are equal, so the comparison holds whatever order the callbacks arrive
        // in.
        assertEquals(Collections.nCopies(4, "ok call alice"), told);

        // 不给上下文时带上调用线程的上下文
        DataContextManager.current().setMUODataContext(muo("bob"));
        // bob is set on the test thread just before invoke, so a result of x bob shows the context
        // was taken from the caller; this getObject has no timeout.
        assertEquals("x bob", AsynMethodTemplateFactory.createThreadAsynMethodTemplate()
                .invoke(getClass().getName(), "whoAmI", new Object[] { "x" }, null).getObject());
        // Reset so bob does not leak into the later checks on this thread.
        DataContextManager.current().reset();

        // Reuses the alice template for the failure and timeout checks.
        assertFailsAndTimesOut(template);
        assertFalse(new EOSConfigSettings().isMarshall());
    }

    @Test
    public void jmsTemplatesRunTheCallInTheApplicationAndBringBackItsResultOrException() throws Exception {
        AsynMethodTemplate template = AsynMethodTemplateFactory.createJmsAsynMethodTemplate(muo("carol"));
        // The call goes through the JMS template, so carol's context must travel with the call for
        // whoAmI to return carol.
        IAsynHandler handler = template.invoke(getClass().getName(), "whoAmI", new Object[] { "jms" }, new Callback());
        assertEquals("jms carol", handler.getObject(5000));
        assertTrue(handler.isCompleted());
        // Exactly one callback entry is expected for the single call.
        assertEquals(Collections.singletonList("ok jms carol"), told);
        assertFailsAndTimesOut(template);
    }

    private void assertFailsAndTimesOut(AsynMethodTemplate template) throws Exception {
        // Cleared so the only callback entry checked below is the one from the failing call.
        told.clear();
        IAsynHandler failing = template.invoke(getClass().getName(), "fail", new Object[] { "boom" }, new Callback());
        try {
            failing.getObject(5000);
            fail("the call's exception must come back");
        } catch (IllegalArgumentException e) {
            // getObject rethrows the target's own exception type and message, not a wrapper.
            assertEquals("boom", e.getMessage());
        }
        // onFailure receives the same exception, recorded as failed boom.
        assertEquals(Collections.singletonList("failed boom"), told);

        IAsynHandler slow = template.invoke(getClass().getName(), "sleep", new Object[] { 500L }, null);
        try {
            // A 50 ms wait on a 500 ms sleep must end in TimeoutException while the call is still
            // running.
            slow.getObject(50);
            fail("a timeout must be reported");
        } catch (TimeoutException expected) {
        }
        assertFalse(slow.isCompleted());
        // A second wait of up to five seconds lets the call finish; sleep returns void, so the
        // result is null.
        assertNull(slow.getObject(5000));
        assertTrue(slow.isCompleted());
    }

    @Test
    public void stopShutsThePoolAndTheJmsListenerDown() throws Exception {
        // The shared pool is fetched before stopping, so the same instance can be checked
        // afterwards.
        ExecutorService pool = ExecutorServiceCache.getExecutorService();
        assertFalse(pool.isShutdown());
        starter.stop();
        // Cleared so the @After method does not stop the starter a second time.
        starter = null;
        assertTrue(pool.isShutdown());
        try {
            // After stop the JMS invoke queue must no longer be bound in JNDI.
            new InitialContext().lookup("jms/backend/InvokeQueue");
            fail("the invoke queue must be unbound");
        } catch (NameNotFoundException expected) {
        }
    }

    /**
     * Builds a data context whose user object carries only the given user id.
     */
    private static IMUODataContext muo(String userId) {
        UserObject user = new UserObject();
        user.setUserId(userId);
        return new Muo(user);
    }

    /**
     * A minimal data context; it is Serializable, and clone returns a new context that shares the
     * same user object.
     */
    static class Muo implements IMUODataContext, Serializable {

        private final IUserObject user;

        Muo(IUserObject user) {
            this.user = user;
        }

        public IUserObject getUserObject() {
            return user;
        }

        public Object clone() {
            return new Muo(user);
        }
    }

    /**
     * Records each outcome in told as ok plus the result, or failed plus the message; a whoAmI
     * call tagged call and run as alice records ok call alice.
     */
    static class Callback implements IAsynCallback {

        public void onSuccess(Object result) {
            told.add("ok " + result);
        }

        public void onFailure(Throwable exception) {
            told.add("failed " + exception.getMessage());
        }
    }
}
