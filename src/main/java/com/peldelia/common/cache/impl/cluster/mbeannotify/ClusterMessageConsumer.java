/*
 * Receives cluster messages on this server and routes them to the MBean cluster service for the
 * message's cluster name. It looks that service up from the type-2 factory with
 * getExistedClusterService, so nothing is created here and unknown clusters are ignored.
 * Synchronous messages run directly through the local target registry and their responses are
 * returned. Asynchronous ones and batches go to the service's self member. It also reports whether
 * this server holds a target for a cluster and, when another server reports startup, adds or
 * re-validates that server's member entry.
 */
package com.peldelia.common.cache.impl.cluster.mbeannotify;

import com.allavan.internal.system.domain.ServerModel;
import com.peldelia.ext.common.cache.cluster.ClusterServiceFactoryManager;
import com.peldelia.ext.common.cache.cluster.IClusterServiceFactory;
import com.peldelia.ext.common.cache.cluster.LocalClusterTargetRegistry;
import com.peldelia.ext.system.cluster.Response;

import java.util.List;

public class ClusterMessageConsumer implements ClusterMessageConsumerMBean {

	public ClusterMessageConsumer() {
	}

	public List<Response> processMessage(ClusterMessage message) {

		String clusterName = message.getClusterName();
		IClusterServiceFactory serviceFactory = ClusterServiceFactoryManager.getClusterServiceFactory(
				MBeanServiceFactory.MBEAN_SERVICE_TYPE);
		MBeanClusterService service = (MBeanClusterService) serviceFactory.getExistedClusterService(clusterName);

		if (service != null) {
			if (message.isSync()) {
				// The only path that can return a list; the responses come from the local
				// registry, not from the self member.
				return LocalClusterTargetRegistry.getInstance().callMethodInCluster(clusterName, null,
						message.getMethod().getMethodName(), message.getMethod().getParameterTypes(), message.getArgs(),
						false);
			} else {
				ClusterMember targetMember = service.getSelfMember();
				// Without a self member there is no local target, and the message is skipped.
				if (targetMember != null) {
					targetMember.receiveMessage(message);
				}
			}
		}
		// Null is returned for async messages and for clusters with no service here, so callers
		// cannot rely on getting a list.
		return null;
	}

	public void processMessages(ClusterMessage[] messages) {

		if (messages == null || messages.length == 0) {
			return;
		}
		// The batch is routed by the first message's cluster name, and every message in the array
		// goes to that cluster's self member whatever its own cluster name.
		String clusterName = messages[0].getClusterName();
		IClusterServiceFactory serviceFactory = ClusterServiceFactoryManager.getClusterServiceFactory(
				MBeanServiceFactory.MBEAN_SERVICE_TYPE);
		MBeanClusterService service = (MBeanClusterService) serviceFactory.getExistedClusterService(clusterName);
		if (service != null) {
			ClusterMember targetMember = service.getSelfMember();
			if (targetMember != null) {
				for (ClusterMessage msg : messages) {
					targetMember.receiveMessage(msg);
				}
			}
		}
	}

	public boolean isClusterMember(String clusterName) {
		return LocalClusterTargetRegistry.getInstance().hasClusterTarget(clusterName);
	}

	public void clusterMemberStartupNotify(String clusterName, ServerModel server) {
		IClusterServiceFactory serviceFactory = ClusterServiceFactoryManager.getClusterServiceFactory(
				MBeanServiceFactory.MBEAN_SERVICE_TYPE);
		MBeanClusterService service = (MBeanClusterService) serviceFactory.getExistedClusterService(clusterName);
		if (service == null) {
			return;
		}

		String serverName = server.getName();
		ClusterMember member = service.getClusterMember(serverName);
		// 不存在则先添加，然后刷新该成员
		if (member == null) {
			service.addClusterMember(serverName);
		}
		// Runs in both branches, so a member that already existed is re-validated. If
		// addClusterMember skipped an unknown server name, this finds no member and does nothing.
		service.refreshClusterMember(serverName);
	}

}
