/*
 * Runs one daemon timer while at least one listener is registered: registering the first listener
 * starts it, and removing the last cancels it and clears the stopped set. Every three seconds
 * checkServers probes the admin port of each other server in the domain with a one-second connect
 * and compares the result with stoppedServers. Only when a server's state flips does it log and
 * hand a ServerLifecycleEvent to every listener on the timer thread. isStopped reads the same set,
 * so it answers false for a server until a probe of it has failed.
 */
package com.peldelia.ext.system.cluster;

import com.allavan.internal.system.domain.DomainManager;
import com.allavan.internal.system.domain.ServerModel;
import com.allavan.system.ServerContext;
import com.allavan.system.log.LogFactory;
import com.allavan.system.logging.Logger;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 服务器生命周期监听器的登记处。有监听器时，定期检查域中其他服务器的JMX端口：
 * 端口由不通变通时发出启动事件（1），由通变不通时发出停止事件（2）；
 * 停止的服务器在DomainManager中为不活动。
 */
public class ServerLifecycleListenerManager {

    private static Logger log = LogFactory.getLogger(ServerLifecycleListenerManager.class);

    private static final ServerLifecycleListenerManager registry = new ServerLifecycleListenerManager();

    /**
     * 检查的间隔，毫秒
     */
    private static final long CHECK_INTERVAL = 3000;

    /**
     * Copy-on-write so checkServers can iterate on the timer thread while listeners are added or
     * removed, without locking.
     */
    private final List<IServerLifecycleListener> listeners = new CopyOnWriteArrayList<IServerLifecycleListener>();

    /**
     * Names of servers whose last probe failed. A server starts out counted as running, so its
     * first failed probe yields a stop event and a first successful probe yields nothing.
     */
    private final Set<String> stoppedServers = Collections.synchronizedSet(new HashSet<String>());

    /**
     * Read and written only inside the synchronized register and unregister methods; null while
     * there are no listeners.
     */
    private Timer timer;

    public static ServerLifecycleListenerManager getRegistry() {
        return registry;
    }

    public synchronized void registerServerLifecycleListener(IServerLifecycleListener listener) {
        // The list allows duplicates, so a listener registered twice gets each event twice and
        // needs two unregister calls.
        listeners.add(listener);
        if (timer == null) {
            // A daemon thread, so the timer does not keep the JVM alive; the first check runs 3000
            // ms after the first registration.
            timer = new Timer("ServerLifecycleChecker", true);
            timer.schedule(new TimerTask() {
                public void run() {
                    checkServers();
                }
            }, CHECK_INTERVAL, CHECK_INTERVAL);
        }
    }

    public synchronized void unregisterServerLifecycleListener(IServerLifecycleListener listener) {
        listeners.remove(listener);
        if (listeners.isEmpty() && timer != null) {
            timer.cancel();
            timer = null;
            // Clearing means a restarted timer treats every server as running again, so a server
            // that is still down gets a fresh stop event.
            stoppedServers.clear();
        }
    }

    /**
     * 服务器是否被检查到已停止
     */
    public boolean isStopped(String serverName) {
        return stoppedServers.contains(serverName);
    }

    private void checkServers() {
        String current = ServerContext.getInstance().getServerName();
        for (ServerModel server : DomainManager.getInstance().getDomain().getServers()) {
            // The local server is skipped by name, so it never appears in events.
            if (server.getName().equals(current)) {
                continue;
            }
            // Each unreachable server can hold a pass for up to 1000 ms, and Timer runs its tasks
            // on one thread, so a slow pass delays the next check.
            boolean running = isListening(server.getIp(), server.getAdminPort());
            // Set.add and remove return true only when membership changes. A listed server that
            // now answers is removed and gets event 1; an unlisted one that now fails is added and
            // gets event 2; an unchanged state sends nothing.
            if (running ? stoppedServers.remove(server.getName()) : stoppedServers.add(server.getName())) {
                log.info("server {0} {1}", server.getName(), running ? "started" : "stopped");
                ServerLifecycleEvent event = new ServerLifecycleEvent(server.getName(), running ? 1 : 2);
                for (IServerLifecycleListener listener : listeners) {
                    try {
                        // A listener's RuntimeException is logged and skipped, so the remaining
                        // listeners still get the event.
                        listener.handleEvent(event);
                    } catch (RuntimeException e) {
                        log.error("listener {0} cannot handle the event", new Object[] { listener }, e);
                    }
                }
            }
        }
    }

    /**
     * Counts a server as running when a TCP connect to ip:port completes within 1000 ms; a
     * refused, unreachable, timed-out or unresolvable address all throw IOException and read as
     * stopped.
     */
    private static boolean isListening(String ip, int port) {
        Socket socket = new Socket();
        try {
            socket.connect(new InetSocketAddress(ip, port), 1000);
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            try {
                // The socket is closed on both paths; a failure to close has no effect on the
                // answer.
                socket.close();
            } catch (IOException e) {
                // 忽略
            }
        }
    }
}
