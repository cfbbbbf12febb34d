package com.peldelia.common.cache.impl.cluster.mbeannotify;

import com.allavan.internal.system.domain.ServerModel;
import com.peldelia.ext.system.cluster.Response;

import java.util.List;

/**
 * This is the remote JMX view that peer servers use to deliver cluster messages and startup
 * notices.
 */
public interface ClusterMessageConsumerMBean {

	/**
	 * 处理消息
	 * @param message
	 */
	public List<Response> processMessage(ClusterMessage message);

	/**
	 * A null or empty array is accepted and does nothing.
	 */
	public void processMessages(ClusterMessage[] messages);

	/**
	 * 判断本地是否有该集群的目标
	 * @param clusterName 集群名
	 * @return 如果存在，则返回true，否则返回false
	 */
	public boolean isClusterMember(String clusterName);

	/**
	 * 通知集群成员启动
	 * @param clusterName
	 * @param server
	 */
	public void clusterMemberStartupNotify(String clusterName, ServerModel server);
}
