/*
 * Tests cache change notification between two servers of one domain over MBean-based clustering.
 * node builds a config copy for each server with its name, both admin ports, a clustered
 * HashMap-backed "demo" cache and no message delays. The first test registers three probe
 * consumers and checks how a ClusterMember sends to them. The second starts node1 here and node2
 * in a child JVM through main, then reads node2's cache with synchronous cluster calls until the
 * changes show. Finally it kills node2 and expects node1 to drop it.
 */
package com.peldelia.common.cache.impl.cluster.mbeannotify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.allavan.common.cache.CacheUtil;
import com.allavan.common.cache.ICache;
import com.allavan.infra.config.Configuration;
import com.allavan.internal.system.domain.DomainManager;
import com.allavan.internal.system.domain.ServerModel;
import com.allavan.system.management.ObjectNameFactory;
import com.allavan.runtime.core.ApplicationStarter;
import com.allavan.runtime.core.ApplicationStarterTest;
import com.peldelia.common.cache.impl.HashMapCacheProvider;
import com.peldelia.ext.common.cache.cluster.ClusterServiceFactoryManager;
import com.peldelia.ext.system.cluster.Response;
import com.peldelia.ext.system.cluster.ServerLifecycleListenerManager;
import com.peldelia.ext.system.management.LocalMBeanServerFactory;

import java.io.File;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.management.StandardMBean;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Two servers of one domain: node1 started here, node2 started later in its own JVM.
 */
@SuppressWarnings({ "rawtypes", "unchecked" })
public class ClusterNotifyTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * node2: the start of the README, then application code takes the clustered cache of its configuration.
     */
    public static void main(String[] args) throws Exception {
        // node2's entry point: args[0] is its config folder, and the "ready" line printed below is
        // what the parent waits for in the log.
        new ApplicationStarter().start(args[0]);
        // Taking the cache sets up its cluster service, so node2 is in demoCluster before it
        // prints ready.
        CacheUtil.findCache("demo");
        System.out.println("ready");
        // Keeps the child JVM alive until the parent destroys it.
        Thread.sleep(Long.MAX_VALUE);
    }

    // The socket is closed again so that the server can bind the port itself.
    private static int freePort() throws Exception {
        ServerSocket socket = new ServerSocket(0);
        socket.close();
        return socket.getLocalPort();
    }

    private File node(String name, int[] ports) throws Exception {
        File dir = ApplicationStarterTest.sampleConfig(folder.newFolder(name));
        Configuration local = Configuration.initConfiguration(new File(dir, "local-config.xml").getPath());
        local.getModule("Server").setValue("Default", "ServerName", name);
        // node1 takes ports[0] and any other name takes ports[1]; both nodes get the same array,
        // so each one's admin port matches the other node's JmxPort.
        local.getModule("Server").setValue("Default", "JmxPort", String.valueOf(ports[name.equals("node1") ? 0 : 1]));
        local.getModule("Domain").setValue("node1", "AdminPort", String.valueOf(ports[0]));
        local.getModule("Domain").setValue("node2", "AdminPort", String.valueOf(ports[1]));
        local.save();
        Configuration user = Configuration.initConfiguration(new File(dir, "user-config.xml").getPath());
        user.getModule("Cache").setValue("demo", "CacheProvider", HashMapCacheProvider.class.getName());
        user.getModule("Cache").setValue("demo", "IsClustered", "true");
        user.getModule("Cache").setValue("demo", "ClusterName", "demoCluster");
        user.save();
        // no batching delay before sending and processing
        Configuration system = Configuration.initConfiguration(new File(dir, "system-config.xml").getPath());
        system.getModule("System").setValue("Default", "TimeoutToSendMsg", "0");
        system.getModule("System").setValue("Default", "TimeoutToProcessMsg", "0");
        system.save();
        return dir;
    }

    /**
     * A synchronous get in the cluster: the responses of every target but this server's own cache.
     */
    private static List<Response> getInCluster(MBeanClusterService service, String key) throws Exception {
        // Calls Map.get(key) on the "demo" cache of the cluster targets; with only node1 running
        // the list is empty.
        return service.invokeCallMethodInCluster(true, 0, "demo", Map.class.getMethod("get", Object.class),
                new Object[] { key });
    }

    private static void awaitValue(MBeanClusterService service, String key, Object value) throws Exception {
        // Polls every 200 ms for up to 30 seconds.
        long end = System.currentTimeMillis() + 30000;
        List<Response> responses;
        // String.valueOf turns null into "null", so waiting for a missing key (null) works like
        // waiting for any other value.
        do {
            Thread.sleep(200);
            responses = getInCluster(service, key);
        } while ((responses.size() != 1 || !String.valueOf(value).equals(String.valueOf(responses.get(0).getValue())))
                && System.currentTimeMillis() < end);
        // After the loop the real values are asserted, so a timeout fails here with the last
        // responses.
        assertEquals(1, responses.size());
        assertEquals(value, responses.get(0).getValue());
    }

    /**
     * A consumer of the cluster "probe" that either cannot be reached or belongs to it; of the calls that
     * its reachable twins get, the second fails.
     */
    public static class ProbeConsumer implements ClusterMessageConsumerMBean {

        /**
         * Static and never reset: it counts the non-probe calls of every reachable instance.
         */
        static final AtomicInteger CALLS = new AtomicInteger();

        private final boolean reachable;

        ProbeConsumer(boolean reachable) {
            this.reachable = reachable;
        }

        /**
         * An unreachable consumer always throws; a hasClusterTarget probe answers TRUE without
         * counting; any other call increments CALLS, and the call that makes it 2 throws.
         */
        public List<Response> processMessage(ClusterMessage message) {
            Response response = new Response();
            if (!reachable) {
                throw new IllegalStateException("unreachable");
            } else if (message.getMethod().getMethodName().equals("hasClusterTarget")) {
                response.setValue(Boolean.TRUE);
            } else if (CALLS.incrementAndGet() == 2) {
                throw new IllegalStateException("the second call fails");
            }
            return Collections.singletonList(response);
        }

        public void processMessages(ClusterMessage[] messages) {
        }

        /**
         * A reachable consumer claims membership of any cluster name.
         */
        public boolean isClusterMember(String clusterName) {
            return reachable;
        }

        public void clusterMemberStartupNotify(String clusterName, ServerModel server) {
        }
    }

    @Test
    public void aMemberSkipsAConsumerItCannotReachAndAsksTheOthersAgainAfterAFailure() throws Exception {
        File node1 = node("node1", new int[] { freePort(), freePort() });
        ApplicationStarter starter = new ApplicationStarter();
        starter.start(node1.getPath());
        MBeanServer server = LocalMBeanServerFactory.getLocalMBeanServer();
        String[] apps = { "probeA", "probeB", "probeC" };
        try {
            for (String app : apps) {
                // probeA and probeB are reachable, probeC is not.
                server.registerMBean(new StandardMBean(new ProbeConsumer(!app.equals("probeC")), ClusterMessageConsumerMBean.class),
                        ObjectNameFactory.buildObjectName("management", app, "ClusterNotifierMBean"));
            }
            // The member stands for node1 itself, where the three consumers were just registered.
            ClusterMember member = new ClusterMember("probe", DomainManager.getInstance().getDomain().getServer("node1"), null);
            assertTrue(member.validateClusterMember());
            List<Response> responses = member.sendMessage(new ClusterMessage("node1", true, "probe", null,
                    Map.class.getMethod("size"), new Object[0]));
            // Four counted calls and two responses: the reachable consumers are called once (one
            // of them fails as call 2), the member asks again, and calls 3 and 4 succeed; probeC
            // is never counted.
            assertEquals(4, ProbeConsumer.CALLS.get());
            assertEquals(2, responses.size());
        } finally {
            for (String app : apps) {
                ObjectName name = ObjectNameFactory.buildObjectName("management", app, "ClusterNotifierMBean");
                // The isRegistered check keeps cleanup from throwing when a registration failed
                // part way through the loop.
                if (server.isRegistered(name)) {
                    server.unregisterMBean(name);
                }
            }
            starter.stop();
        }
    }

    @Test
    public void changesReachTheServerThatJoinsLaterAndAStoppedServerIsDropped() throws Exception {
        int[] ports = { freePort(), freePort() };
        File node1 = node("node1", ports);
        File node2 = node("node2", ports);
        ApplicationStarter starter = new ApplicationStarter();
        starter.start(node1.getPath());
        Process other = null;
        try {
            ICache cache = CacheUtil.findCache("demo");
            assertTrue(CacheUtil.isClusteredCache(cache));
            // This value is put while node1 is the only member.
            cache.put("k", "v0");
            MBeanClusterService service = (MBeanClusterService) ClusterServiceFactoryManager
                    .getClusterServiceFactory(MBeanServiceFactory.MBEAN_SERVICE_TYPE).getExistedClusterService("demoCluster");
            // The server's own cache is not a target, so with node2 not yet running the
            // synchronous get has no responses.
            assertTrue(getInCluster(service, "k").isEmpty());

            File log = new File(folder.getRoot(), "node2.log");
            other = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp",
                    System.getProperty("java.class.path"), ClusterNotifyTest.class.getName(), node2.getPath())
                    .redirectErrorStream(true).redirectOutput(log).start();
            long end = System.currentTimeMillis() + 60000;
            // Waits up to 60 seconds until node2 has printed ready and the lifecycle registry no
            // longer marks it stopped, and fails at once if the child process dies.
            while (!(log.exists() && new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8).contains("ready"))
                    || ServerLifecycleListenerManager.getRegistry().isStopped("node2")) {
                assertTrue("node2 did not start", other.isAlive() && System.currentTimeMillis() < end);
                Thread.sleep(200);
            }

            // node2 joined: changes made here show on it, read back by a synchronous call
            awaitValue(service, "k", null);
            cache.put("k", "v1");
            awaitValue(service, "k", "v1");
            cache.put("k", "v2");
            awaitValue(service, "k", "v2");
            cache.remove("k");
            awaitValue(service, "k", null);

            // waitFor makes sure the process has ended before polling whether node1 noticed.
            other.destroy();
            other.waitFor();
            end = System.currentTimeMillis() + 30000;
            // node1 gets up to 30 seconds to mark node2 as no longer started.
            while (service.getClusterMember("node2").isStarted() && System.currentTimeMillis() < end) {
                Thread.sleep(200);
            }
            assertFalse(service.getClusterMember("node2").isStarted());
            assertFalse(DomainManager.getInstance().getDomain().getServer("node2").isActive());
            // With node2 dropped, the local cache still works, and the cluster get again finds no
            // targets.
            cache.put("k", "v3");
            assertEquals("v3", cache.get("k"));
            assertTrue(getInCluster(service, "k").isEmpty());
        } finally {
            // other stays null when the child never started, so there is nothing to destroy.
            if (other != null) {
                other.destroy();
            }
            starter.stop();
        }
    }
}
