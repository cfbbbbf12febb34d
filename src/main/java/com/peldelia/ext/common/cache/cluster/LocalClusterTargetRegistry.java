/*
 * Keeps one process-wide registry of target objects per cluster name and target name, and runs
 * cluster calls on them by reflection. Register and unregister are synchronized so a cluster's
 * inner map is created and removed as a unit, while reads use the concurrent maps without locking.
 * callMethodInCluster wraps each target's return value or thrown exception in a Response carrying
 * this server's IP and admin port. The async variant replays a batch of ClusterMessage objects
 * through it and only logs failures.
 */
package com.peldelia.ext.common.cache.cluster;

import com.allavan.system.ServerContext;
import com.allavan.system.log.LogFactory;
import com.allavan.system.logging.Logger;
import com.peldelia.common.cache.impl.cluster.mbeannotify.ClusterMessage;
import com.peldelia.ext.system.cluster.Response;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang.reflect.MethodUtils;

/**
 * 本JVM中各集群的目标（集群缓存登记的是其数据Map），按集群名和目标名登记。
 * 集群中的调用在目标上直接执行，不再转发.
 */
public class LocalClusterTargetRegistry {

	private static Logger log = LogFactory.getLogger(LocalClusterTargetRegistry.class);

	private static final LocalClusterTargetRegistry instance = new LocalClusterTargetRegistry();

	/**
	 * Cluster name to (target name to target). Unregister drops an inner map once it is empty, and
	 * hasClusterTarget relies on that.
	 */
	private final Map<String, Map<String, Object>> clusters = new ConcurrentHashMap<String, Map<String, Object>>();

	private LocalClusterTargetRegistry() {
	}

	public static LocalClusterTargetRegistry getInstance() {
		return instance;
	}

	/**
	 * Holding the lock means a concurrent unregister cannot drop the inner map between the get and
	 * the put. Registering an existing name replaces its target.
	 */
	public synchronized void registerClusterTarget(String cluster, String targetName, Object target) {
		Map<String, Object> targets = clusters.get(cluster);
		if (targets == null) {
			targets = new ConcurrentHashMap<String, Object>();
			clusters.put(cluster, targets);
		}
		targets.put(targetName, target);
	}

	public synchronized void unregisterClusterTarget(String cluster, String targetName) {
		Map<String, Object> targets = clusters.get(cluster);
		if (targets != null) {
			targets.remove(targetName);
			if (targets.isEmpty()) {
				clusters.remove(cluster);
			}
		}
	}

	/**
	 * 本JVM中是否有该集群的目标；远程成员通过集群消息调用本方法检查对方
	 */
	public boolean hasClusterTarget(String cluster) {
		return clusters.containsKey(cluster);
	}

	/**
	 * 在集群的目标上调用方法；hasClusterTarget由本登记处回答
	 * @param local true表示调用来自本JVM，跳过名为selfTargetName的目标
	 * @return 每个目标一个返回，值为返回值或调用抛出的异常
	 */
	public List<Response> callMethodInCluster(String cluster, String selfTargetName, String methodName,
			Class<?>[] types, Object[] args, boolean local) {
		List<Response> responses = new ArrayList<Response>();
		// This method is answered by the registry itself, not by the targets. args[0] is the
		// cluster name to check, and the one Response has a null target name.
		if ("hasClusterTarget".equals(methodName)) {
			responses.add(newResponse(cluster, null, local, hasClusterTarget((String) args[0])));
			return responses;
		}
		Map<String, Object> targets = clusters.get(cluster);
		if (targets == null) {
			return responses;
		}
		for (Map.Entry<String, Object> entry : targets.entrySet()) {
			// Only local calls skip the caller's own target. A call arriving from another member
			// runs on every target here.
			if (local && entry.getKey().equals(selfTargetName)) {
				continue;
			}
			Object value;
			try {
				// Commons Lang finds an accessible method matching the parameter types; a null
				// result becomes a NoSuchMethodException stored as that target's value.
				Method method = MethodUtils.getAccessibleMethod(entry.getValue().getClass(), methodName, types);
				if (method == null) {
					throw new NoSuchMethodException(methodName);
				}
				value = method.invoke(entry.getValue(), args);
			} catch (InvocationTargetException e) {
				// Stores the exception thrown by the target method itself rather than the
				// reflection wrapper.
				value = e.getCause();
			} catch (Exception e) {
				// Lookup and access failures also become values, so one failing target does not
				// stop the calls on the others.
				value = e;
			}
			responses.add(newResponse(cluster, entry.getKey(), local, value));
		}
		return responses;
	}

	/**
	 * 逐个执行异步消息，失败的记录日志
	 */
	public void CallMethodBlockInClusterAsync(ClusterMessage[] messages, boolean local) {
		for (ClusterMessage message : messages) {
			for (Response response : callMethodInCluster(message.getClusterName(), message.getSelfTargetName(),
					message.getMethod().getMethodName(), message.getMethod().getParameterTypes(), message.getArgs(),
					local)) {
				// Failures captured in responses are logged instead of thrown, and the batch
				// continues with the next message.
				if (response.getValue() instanceof Throwable) {
					log.error("message " + message + " failed", (Throwable) response.getValue());
				}
			}
		}
	}

	private static Response newResponse(String cluster, String targetName, boolean local, Object value) {
		Response response = new Response();
		response.setCluster(cluster);
		response.setTargetName(targetName);
		response.setIp(ServerContext.getInstance().getLocalIP());
		response.setPort(ServerContext.getInstance().getAdminPort());
		response.setLocal(local);
		response.setValue(value);
		return response;
	}
}
