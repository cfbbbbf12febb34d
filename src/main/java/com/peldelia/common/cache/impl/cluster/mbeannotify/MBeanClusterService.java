/*
 * Keeps the member list for one named cluster on this server and sends cache method calls to those
 * members. start builds the list once: it adds this server as the self member when it holds a
 * local target, then adds each active domain server that passes validateClusterMember. After that
 * it tells the other servers over JMX, on a background thread, that this server has started.
 * Members are added, re-validated or looked up by server name. invokeCallMethodInCluster wraps a
 * call as a ClusterMessage, queues it on each started member for async calls, or sends it and
 * gathers responses for sync calls. stop stops and unregisters every member and clears the list so
 * that start can rebuild it.
 */
package com.peldelia.common.cache.impl.cluster.mbeannotify;

import com.allavan.common.cache.CacheProperty;
import com.allavan.internal.system.domain.DomainManager;
import com.allavan.internal.system.domain.ServerModel;
import com.allavan.runtime.core.ApplicationContext;
import com.allavan.system.ServerContext;
import com.allavan.system.log.LogFactory;
import com.allavan.system.logging.Logger;
import com.allavan.system.management.MBeanServerFactory;
import com.allavan.system.utility.StringUtil;
import com.peldelia.ext.common.cache.CacheHelper;
import com.peldelia.ext.common.cache.cluster.ClusterServiceFactoryManager;
import com.peldelia.ext.common.cache.cluster.IClusterCaller;
import com.peldelia.ext.common.cache.cluster.IClusterService;
import com.peldelia.ext.common.cache.cluster.IClusterServiceFactory;
import com.peldelia.ext.common.cache.cluster.LocalClusterTargetRegistry;
import com.peldelia.ext.system.cluster.Response;
import com.peldelia.ext.system.cluster.ServerLifecycleListenerManager;
import com.peldelia.ext.system.management.JmxServiceUrlHelper;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class MBeanClusterService implements IClusterService {

	/**serverlog*/
	private static Logger serverlog = LogFactory.getLogger(MBeanClusterService.class);
	
	/**
	 * The list is guarded by its own monitor wherever it is iterated or changed.
	 */
	private ArrayList<ClusterMember> members = new ArrayList<ClusterMember>(5);

	/**
	 * Set only when this server has a local target for the cluster and its member passes
	 * validation; while it is null, consumers skip async delivery.
	 */
	private ClusterMember selfMember;

	private String clusterName;

	/**
	 * Guarded by this service's own monitor, which start, stop and isStarted hold.
	 */
	private Boolean started = false;

	/**
	 * Read once at construction and stamped as the sender on every outgoing ClusterMessage.
	 */
	private String serverName;

	public MBeanClusterService(String clusterName) {
		this.clusterName = clusterName;
		serverName = ServerContext.getInstance().getServerName();
	}

	/**
	 * 开始
	 */
	public void start() {

		synchronized (this) {

			// A repeated start returns here, so the member list is not built twice.
			if (started) {
				return;
			}

			//1.初始化集群成员
			initClusterMembers();

			//2.通知域下的其他服务器
			notifyOtherMembers();

			// Set after the notify thread is launched; the remote notifications may still be
			// running when start returns.
			started = true;
		}
		serverlog.info("Cluster " + clusterName + "'s MBenaClusterService started");
	}

	public void stop() {

		serverlog.info("Cluster " + clusterName + "'s MBenaClusterService begining to stop");

		synchronized (this) {

			if (started == false) {
				serverlog.warn("Cluster " + clusterName + "'s MBenaClusterService has stop already");
				return;
			}

			serverlog.info("Begin to stop all cluster members ");

			// Locks are taken in the order this service, then members, the same order start uses.
			synchronized (members) {
				for (ClusterMember member : members) {
					serverlog.info("Begin to stop member " + member);
					member.stop();
					serverlog.info("Finishing to stop member " + member);

					ServerLifecycleListenerManager.getRegistry().unregisterServerLifecycleListener(member);
					serverlog.info("unregisterServerLifecycleListener member " + member);
				}
				// Clearing lets the next start rebuild the list from the domain.
				members.clear();
			}

			started = false;
		}

		serverlog.info("Cluster " + clusterName + "'s MBenaClusterService stopped");
	}

	public boolean isStarted() {
		synchronized (this) {
			return started.booleanValue();
		}
	}

	/**
	 * 获取集群名
	 * @return
	 */
	public String getClusterName() {
		return this.clusterName;
	}

	/**
	 * 设置集群名
	 * @param clusterName
	 */
	public void setClusterName(String clusterName) {
		this.clusterName = clusterName;
	}

	/**
	 * 初始化集群成员
	 */
	public void initClusterMembers() {

		ServerModel currentServer = DomainManager.getInstance().getCurrentServer();

		// The self member is created with the application name; remote members get null in that
		// position.
		if (LocalClusterTargetRegistry.getInstance().hasClusterTarget(clusterName)) {
			ClusterMember member = validateClusterMemberAndJoin(true, currentServer, clusterName);
			if (member != null) {
				selfMember = member;
			}
		}

		List<ServerModel> allOtherServers = DomainManager.getInstance().getDomain().getServers();

		// Unlike the other branch, the admin branch does not skip the current server's own name.
		if (currentServer.isAdminServer()) {

			//是管理服务器，域下所有活动的服务器都要加入
			for (ServerModel server : allOtherServers) {
				if (!server.isActive()) {
					continue;
				}
				validateClusterMemberAndJoin(false, server, clusterName);
			}
		} else {

			//非管理服务器，加入域下除自己以外的活动服务器
			for (ServerModel server : allOtherServers) {
				if (server.getName().equals(currentServer.getName()) || !server.isActive()) {
					continue;
				}
				validateClusterMemberAndJoin(false, server, clusterName);
			}
		}

	}

	/**
	 * 通过MBEAN和本DOMAIN下的其他服务器通讯，通知对方
	 */
	public void notifyOtherMembers() {

		// Runs on a new thread so start does not wait on remote JMX connections; an exception
		// there ends that thread without reaching start's caller.
		new Thread(new Runnable() {
			public void run() {

				ServerModel currentServer = DomainManager.getInstance().getCurrentServer();
				List<ServerModel> servers = DomainManager.getInstance().getDomain().getServers();
				for (ServerModel server : servers) {
					// Unlike initClusterMembers, inactive servers are not filtered out, so every
					// other domain server is contacted.
					if (server.getName().equals(currentServer.getName())) {
						continue;
					}
					// Built from each server's IP and admin port with the current JMX protocol;
					// credentials come from that server's model.
					String jmxurl = JmxServiceUrlHelper.buildServiceUrl(MBeanServerFactory.getCurrentJmxProtocol(),
							server.getIp(), server.getAdminPort(), null);
					List<ClusterMessageConsumerMBean> mbeans = ClusterMBeanHelper.retrievMBeans(jmxurl,
							server.getJmxUsername(), server.getJmxPassword());
					if (mbeans == null || (mbeans != null && mbeans.size() == 0)) {
						continue;
					}
					for (ClusterMessageConsumerMBean mbean : mbeans) {
						mbean.clusterMemberStartupNotify(clusterName, currentServer);
					}
				}

				//启动模式为2时，还需通知默认管理服务器
				if (ServerContext.getInstance().getStartupMode() == 2) {
					// This lookup uses the IP-and-port overload without credentials; an empty or
					// null result ends the thread.
					List<ClusterMessageConsumerMBean> mbeans = ClusterMBeanHelper.retrievMBeans(ServerContext
							.getInstance().getAdminServerIP(), ServerContext.getInstance().getAdminServerPort());
					if (mbeans == null || (mbeans != null && mbeans.size() == 0)) {
						return;
					}
					for (ClusterMessageConsumerMBean mbean : mbeans) {
						mbean.clusterMemberStartupNotify(clusterName, currentServer);
					}
				}
			}
		}).start();

	}

	public ClusterMember getSelfMember() {
		return selfMember;
	}

	public void addClusterMember(String serverName) {
		ClusterMember member = null;
		
		// The context class loader is switched to ClusterMember's loader while the member is built
		// and started; it is put back on both return paths below.
		ClassLoader classLoader_bak =  Thread.currentThread().getContextClassLoader();
		Thread.currentThread().setContextClassLoader(ClusterMember.class.getClassLoader());
		
		ServerModel server = DomainManager.getInstance().getDomain().getServer(serverName);
		
		if(server == null ){
			Thread.currentThread().setContextClassLoader(classLoader_bak);
			return;
		}
		
		// Unlike validateClusterMemberAndJoin, the self and active flags are not set on this
		// member.
		member = new ClusterMember(clusterName, server, null);
		synchronized (members) {
			// Entries already in the list are skipped, judged by ClusterMember.equals. A member
			// that fails validation is neither added, started nor registered as a lifecycle
			// listener.
			if (!members.contains(member)){
				if(member.validateClusterMember()){
					members.add(member);
					if(serverlog.isInfoEnabled()){
						serverlog.info("Add cluster member "+member);
					}
					member.start();
					ServerLifecycleListenerManager.getRegistry().registerServerLifecycleListener(member);
				}
			}
		}
		Thread.currentThread().setContextClassLoader(classLoader_bak);
	}

	public void refreshClusterMember(String serverName) {
		ClusterMember foundMember = null;
		synchronized (members) {
			for (ClusterMember member : members) {
				// Self members are never re-validated. The list lock is released before
				// validateClusterMember runs, so a slow check does not block other users of the
				// list.
				if (member.isSelf()) {
					continue;
				}
				if (member.getServerName().equals(serverName)) {
					foundMember = member;
					break;
				}
			}
		}
		if (foundMember != null) {
			foundMember.validateClusterMember();
		}
	}

	/**
	 * Returns the newly added member, or null when an equal member is already listed or validation
	 * fails; initClusterMembers relies on this to set selfMember.
	 */
	private ClusterMember validateClusterMemberAndJoin(boolean isSelf, ServerModel server, String clusterName) {
		ClusterMember member = null;
		if (isSelf) {
			member = new ClusterMember(clusterName, server, ApplicationContext.getInstance().getAppName());
		} else {
			member = new ClusterMember(clusterName, server, null);
		}
		member.setSelf(isSelf);
		member.setActive(true);
		synchronized (members) {
			if (!members.contains(member)) {
				if(member.validateClusterMember()){
					members.add(member);
					if (serverlog.isInfoEnabled()) {
						serverlog.info("Add cluster member " + member);
					}
					member.start();
					ServerLifecycleListenerManager.getRegistry().registerServerLifecycleListener(member);
					return member;
				}else{
					return null;
				}
			} else {
				return null;
			}
		}
	}

	/**
	 * Linear search returning the first member with that server name, or null.
	 */
	public ClusterMember getClusterMember(String serverName) {
		synchronized (members) {
			for (ClusterMember member : members) {
				if (member.getServerName().equals(serverName)) {
					return member;
				}
			}
		}
		return null;
	}

	/**
	 * Reconciles the list with the domain. Active servers not yet listed are joined, and listed
	 * non-self members get their active flag matched to the server. Inactive unlisted servers are
	 * left out, and no member is removed here.
	 */
	public void refreshClusterMembers() {
		List<ServerModel> allServers = DomainManager.getInstance().getDomain().getServers();
		for (ServerModel server : allServers) {
			ClusterMember member = getClusterMember(server.getName());
			if (member == null) {
				if (server.isActive()) {
					validateClusterMemberAndJoin(false, server, clusterName);
				}
				continue;
			}
			if (member.isSelf()) {
				continue;
			}
			if (server.isActive()) {
				if (!member.isActive()) {
					member.setActive(true);
				}
			} else {
				if (member.isActive()) {
					member.setActive(false);
				}
			}
		}
	}

	/**
	 * 发送消息，同步方式时等待并返回各成员的返回值
	 * @param isSync
	 * @param timeout
	 * @param selfTargetName
	 * @param method
	 * @param args
	 * @return
	 */
	public List<Response> invokeCallMethodInCluster(boolean isSync, long timeout, String selfTargetName, Method method,
			Object[] args) {

		List<Response> responseList = new ArrayList<Response>();
		// A null method yields an empty list, never null.
		if (method == null) {
			return responseList;
		}

		ClusterMessage message = new ClusterMessage(serverName, isSync, clusterName, selfTargetName, method, args);

		// Sync sends run while the members lock is held, so adding or stopping members waits until
		// every sync reply is in.
		synchronized (members) {
			for (ClusterMember member : members) {

				// Members that are not started are skipped in both modes. Async messages are
				// queued even on inactive members, while sync ones go only to active members.
				// Example: with A started and active, B started but inactive and C not started, a
				// sync call returns only A's responses, logs an error for B and skips C.
				if (member.isStarted()) {
					if (!isSync) {
						member.addAsyncMessageToSend(message);
					} else {
						if (member.isActive()) {
							responseList.addAll(member.sendMessage(message));
						} else {
							serverlog.error("Sync message " + message + " failed to send," + "due to member is not active");
						}
					}
				}
			}
		}
		return responseList;
	}

	public List<ClusterMember> getMembers() {
		// Returns the live list; iterate it only while holding its monitor, as the field requires.
		return members;
	}

	/**
	 * Returns null when the cache is not clustered, when its mode is blank, none or LOCAL, or when
	 * the mode contains neither _SYNC nor _ASYNC. A mode such as X_ASYNC does not contain _SYNC,
	 * because A sits between the underscore and SYNC, so it yields an async caller.
	 */
	public IClusterCaller getClusterCaller(CacheProperty cacheConfig) {

				if (!CacheHelper.isClustered(cacheConfig)) {
					return null;
				}
				String ls_CacheMode = CacheHelper.getCacheMode(cacheConfig);

				if ((StringUtil.isNullOrBlank(ls_CacheMode))
						|| ("none".equalsIgnoreCase(ls_CacheMode))
						|| ("LOCAL".equalsIgnoreCase(ls_CacheMode))) {
					return null;
				}
				String clusterName = CacheHelper.getClusterName(cacheConfig);
				MBeanClusterCaller caller = new MBeanClusterCaller(clusterName);

				IClusterServiceFactory serviceFactory =ClusterServiceFactoryManager
				.getClusterServiceFactory(MBeanServiceFactory.MBEAN_SERVICE_TYPE);
				// Creates the service if missing, which may be a different instance from this one;
				// it is not started here but on the caller's first remote call.
				IClusterService clusterService = serviceFactory.getClusterService(clusterName);
				caller.setClusterService(clusterService);

				if (ls_CacheMode.toUpperCase().indexOf("_SYNC") != -1) {
					caller.setSyncCallMode(true);
				} else if (ls_CacheMode.toUpperCase().indexOf("_ASYNC") != -1) {
					caller.setSyncCallMode(false);
				} else {
					return null;
				}
				return caller;
	}

}
