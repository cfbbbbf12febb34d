/*
 * Keeps the outbound channel from this JVM to one cluster member. Callers queue messages, and a
 * daemon sender thread drains them in batches, delivering each batch either to the local target
 * registry (when the member is this same server) or to consumer MBeans reached over JMX. For the
 * self member, a receiver thread also drains a second queue into the registry. sendMessage
 * delivers one message synchronously and collects the responses. The sender thread refreshes
 * member status on each heartbeat, lifecycle events reset the queue and flags, and stop() needs a
 * preceding start() because it dereferences the thread fields.
 */
package com.peldelia.common.cache.impl.cluster.mbeannotify;

import com.allavan.internal.system.domain.DomainManager;
import com.allavan.internal.system.domain.ServerModel;
import com.allavan.system.ServerContext;
import com.allavan.system.log.LogFactory;
import com.allavan.system.logging.Logger;
import com.allavan.system.management.MBeanServerFactory;
import com.peldelia.ext.common.cache.cluster.ClusterServiceFactoryManager;
import com.peldelia.ext.common.cache.cluster.LocalClusterTargetRegistry;
import com.peldelia.ext.common.config.EnvironmentConfigHelper;
import com.peldelia.ext.system.cluster.IServerLifecycleListener;
import com.peldelia.ext.system.cluster.Response;
import com.peldelia.ext.system.cluster.ServerLifecycleEvent;
import com.peldelia.ext.system.management.JmxServiceUrlHelper;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

public class ClusterMember implements IServerLifecycleListener {

	private static Logger serverlog = LogFactory.getLogger(ClusterMember.class);

	/**
	 * Two flush deadlines: a queue smaller than the block size is flushed once this many
	 * milliseconds have passed since the last block. The config read at class load can override
	 * both.
	 */
	private static int EXPIRED_TIME_BEFORE_SEND_BLOCK =500;  //毫秒
	private static int EXPIRED_TIME_BEFORE_PROCESS_BLOCK = 300;  //毫秒
	
	private static int MAX_BLOCK_SIZE = 200;  //当发送队列消息达到这么多时，打包批量发送。该消息上限仅针对发送而言
	/**
	 * Set in the static block to MAX_BLOCK_SIZE + 5, so a batch slightly over the block size is
	 * still sent whole. With the default of 200, a batch of 204 messages goes as one block rather
	 * than as 200 plus 4.
	 */
	private static int ACT_MAX_BLOCK_SIZE; //实际允许的最大队列消息数

	/*检测远程服务器状态的时间间隔*/
	private static int heartBeatInterval = 5000;
	
	/*异步队列最大值*/
	private static int MAX_MESSAGE_QUEUE_SIZE = 100000;
	
	private String serverName;
	private String appName;
	private String clusterName;
	private String ip;
	private int port;

	private String jmxUsername;
	private String jmxPassword;
	
	/**
	 * 该标志变量描述本ClusterMember的远程目标ClusterMember是否是自己，
	 * 即本jvm内的ClusterMember还发送消息Cluster当中本jvm内相同服务器，
	 * 不需要再有JMX，直接调用方法即可
	 */
	private boolean isSelf = false;
	
	private boolean active = false;
	
	
	private SenderThread senderThread;
	private ReceiverThread receiverThread;
	private Object lockForSend = new Object();
	private Object lockForReceive = new Object();

	private volatile boolean started = false;
	private boolean stopped = false;
	private Queue<ClusterMessage> asyncMessagesQueue = new LinkedList<ClusterMessage>();
	private Queue<ClusterMessage> receiveMessagesQueue = new LinkedList<ClusterMessage>();
	
	private ClusterMessageConsumerMBean[] _mbeans = null;
	
	static
	{
		// Each setting is read once, at class load. A missing value, or one that fails to parse,
		// keeps the default.
		String maxMsgQueueSize = EnvironmentConfigHelper.getSystemConfigValue("MaxMsgQueueSize");
		if (maxMsgQueueSize != null)
		{
			try {
				MAX_MESSAGE_QUEUE_SIZE = Integer.parseInt(maxMsgQueueSize);
			}catch(Exception e)
			{
			}
		}
		
		String maxMsgBlockSize = EnvironmentConfigHelper.getSystemConfigValue("MaxMsgBlockSize");
		if (maxMsgBlockSize != null)
		{
			try{
				MAX_BLOCK_SIZE = Integer.parseInt(maxMsgBlockSize);
			}catch(Exception e)
			{
			}
		}
		// Must come after the MaxMsgBlockSize override so that the 5-message margin follows the
		// configured size.
		ACT_MAX_BLOCK_SIZE = MAX_BLOCK_SIZE + 5;
		
		String sendTimeout = EnvironmentConfigHelper.getSystemConfigValue("TimeoutToSendMsg");
		if (sendTimeout != null)
		{
			try{
				EXPIRED_TIME_BEFORE_SEND_BLOCK = Integer.parseInt(sendTimeout);
			}catch(Exception e)
			{
			}
		}
		
		String processTimeout = EnvironmentConfigHelper.getSystemConfigValue("TimeoutToProcessMsg");
		if (processTimeout != null)
		{
			try{
				EXPIRED_TIME_BEFORE_PROCESS_BLOCK = Integer.parseInt(processTimeout);
			}catch(Exception e)
			{
			}
		}
			
	}
	
	

	
	/**
	 * The JMX endpoint uses the server's admin port together with its JMX credentials. isSelf
	 * stays false unless setSelf is called before start().
	 */
	public ClusterMember(String clusterName, ServerModel server, String appName) {
		super();
		this.clusterName = clusterName;
		this.serverName = server.getName();
		this.appName = appName;
		
		this.ip = server.getIp();
		this.port = server.getAdminPort();
		jmxUsername = server.getJmxUsername();
		jmxPassword = server.getJmxPassword();
	}

	public String getIp() {
		return ip;
	}

	public int getPort() {
		return port;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}



	public boolean isStarted() {
		return started;
	}

	public boolean isSelf() {
		return isSelf;
	}

	public void setSelf(boolean isSelf) {
		this.isSelf = isSelf;
	}

	public String getServerName() {
		return serverName;
	}

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public String getClusterName() {
		return clusterName;
	}

	public void setClusterName(String clusterName) {
		this.clusterName = clusterName;
	}

	/**
	 * The queue is bounded: when it is full, the oldest message is dropped and logged before the
	 * new one is appended. The sender is notified after the queue lock is released, waking it from
	 * its wait on lockForSend.
	 */
	public void addAsyncMessageToSend(ClusterMessage message) {
		synchronized (asyncMessagesQueue) {
			if (asyncMessagesQueue.size() == MAX_MESSAGE_QUEUE_SIZE)
			{
				ClusterMessage msg = asyncMessagesQueue.poll();
				serverlog.error("member " + this.toString() + ": Exceed max message queue size " + MAX_MESSAGE_QUEUE_SIZE +
						" msg "+msg+" is discarded. Please increase it through cache's cluster config");
			}
			asyncMessagesQueue.add(message);
		}
		synchronized(lockForSend)
		{
			lockForSend.notifyAll();
		}
	}
	
	/**
	 * This queue has no bound. Its notification reaches a thread only for the self member, since
	 * only start() on a self member creates the receiver.
	 */
	public void receiveMessage(ClusterMessage message) {
		synchronized (receiveMessagesQueue) {
			receiveMessagesQueue.add(message);
		}
		synchronized(lockForReceive)
		{
			lockForReceive.notifyAll();
		}
	}
	
	/**
	 * The receiver thread is created only for the self member. The method spins on started, which
	 * SenderThread.run sets first, so when start() returns the sender loop is running.
	 */
	public void start() {
		stopped = false;
		this.active = true;
		if (isSelf)
		{
			receiverThread = new ReceiverThread();
			receiverThread.setName("ClusterMember[" + clusterName + ":" + serverName + "]" +" ReceiverThread");
			receiverThread.setDaemon(true);
			receiverThread.start();
			serverlog.info(this.receiverThread.getName() + "[" + this.receiverThread.hashCode() + "] is started.");
		}
		senderThread = new SenderThread();
		senderThread.setName("ClusterMember[" + clusterName + ":" + serverName + "]" +" SenderThread");
		senderThread.setDaemon(true);
		senderThread.start();
		//等待SenderThread将started置为true
		while (!this.started) {
			Thread.yield();
			if (serverlog.isDebugEnabled()) {
				serverlog.debug("<<<  Thread.yield() when start()");
			}
		}
		serverlog.info(senderThread.getName() + "[" + this.senderThread.hashCode() + "] is started.");

	}

	/**
	 * cancel sets the flag that each loop checks at the top, and interrupt breaks a pending wait
	 * so the thread sees the flag promptly.
	 */
	public void stop() {
		started = false;
		stopped = true;
		if (isSelf)
		{
			receiverThread.cancel();
			receiverThread.interrupt();
			receiverThread = null;
		}
		
		senderThread.cancel();
		senderThread.interrupt();
		senderThread = null;
	}

	public boolean isStopped() {
		return stopped;
	}
	
	public int getMessageNumber()
	{
		int size;
		synchronized(asyncMessagesQueue){
			size = asyncMessagesQueue.size();
		}
		return size;
	}
	
	/**
	 * Counts consecutive status refreshes that found the server inactive.
	 */
	private int inactiveCnt = 0;
	private static int MAX_INACTIVE_COUNT = 4;
	/**
	 * An unknown server name leaves all state unchanged. An active server sets both flags and
	 * resets the count. An inactive one clears active at once, which stops the sender from
	 * draining, but clears started only on the fourth consecutive miss (MAX_INACTIVE_COUNT).
	 */
	public void refreshMemberStatus() {
		ServerModel server = DomainManager.getInstance().getDomain().getServer(serverName);
		if (server == null)
			return;
		
		if (server.isActive()) {
			active = true;
			started = true;
			inactiveCnt = 0;
		} else {
			active = false;
			inactiveCnt++;
			if (inactiveCnt == MAX_INACTIVE_COUNT)
				started = false;
		}
	}
	
	/**
	 * Example with the defaults (block 200, limit 205): 450 messages exceed the limit, so the loop
	 * sends indices 0–199, leaves 250, sends 200–399, leaves 50, and the tail sends the last 50.
	 * Only the unsplit path can report false; after splitting, true is returned whatever the parts
	 * returned.
	 */
	public boolean sendMessageBlock(ClusterMessage[] messages)
	{
		if (serverlog.isDebugEnabled()) {
			serverlog.debug("Send " + messages.length + " messages to " + this.toString());
		}
		
		if (messages.length <= ACT_MAX_BLOCK_SIZE)
		{
			return sendMessageBlockInternal(messages);
		}
		else
		{
			int start = 0;
			int left = messages.length;
			do{
				ClusterMessage[] msgsToSend = new ClusterMessage[MAX_BLOCK_SIZE];
				System.arraycopy(messages, start, msgsToSend, 0, MAX_BLOCK_SIZE);
				sendMessageBlockInternal(msgsToSend);
				left -= MAX_BLOCK_SIZE;
				start += MAX_BLOCK_SIZE;
			}while (left >= MAX_BLOCK_SIZE);
			
			if (left > 0)
			{
				ClusterMessage[] msgsToSend = new ClusterMessage[left];
				System.arraycopy(messages, start, msgsToSend, 0, left);
				sendMessageBlockInternal(msgsToSend);
			}
		}
		
		return true;
	}
	
	/**
	 * For the self member, the registry processes the block first, then any cached MBeans do, with
	 * errors only logged. For a remote member, MBeans are discovered lazily. The first exception
	 * ends the pass, the MBeans are rediscovered, and the whole block goes to each of them again,
	 * so MBeans reached before the failure receive it twice.
	 */
	private boolean sendMessageBlockInternal(ClusterMessage[] messages)
	{ 
		if (isSelf)
		{
			LocalClusterTargetRegistry.getInstance().CallMethodBlockInClusterAsync(messages,true);
			
			if (_mbeans != null && _mbeans.length > 0)
			{
				for (int i = _mbeans.length; i > 0; i--)
				{
					try
					{
						_mbeans[i-1].processMessages(messages);
					}
					catch(Throwable t)
					{
						serverlog.error(t);
					}
				}
			}
			
			return true;
		}
		else
		{
			if (_mbeans == null || _mbeans.length == 0)
			{
				if(!retrievValidMBeans())
				{
					return false;
				}
			}
			
			boolean foundError = false;
			for (int i = _mbeans.length; i > 0; i--)
			{
				try
				{
					_mbeans[i-1].processMessages(messages);
				}
				catch(Exception e)
				{
					foundError = true;
					break;
				}
			}
			if (foundError)
			{
				try
				{
					if(!retrievValidMBeans())
					{
						return false;
					}
				}
				catch(Throwable e){
					return false;
				}
				
				for (int i = _mbeans.length; i > 0; i--)
				{
					try
					{
						_mbeans[i-1].processMessages(messages);
					}
					catch(Throwable t)
					{
						serverlog.error(t);
					}
				}
			}
			return true;
		}
	}
	
	/**
	 * A null message yields an empty list. For the self member, the registry is called
	 * synchronously with the message's cluster, target, method name and parameter types, and its
	 * responses are stamped with the local IP and admin port and marked local.
	 */
	public List<Response> sendMessage(ClusterMessage msg) {
		if (msg == null)
			return new ArrayList<Response>(0);
			
		List<Response> ret = new ArrayList<Response>();
		
		if (isSelf)
		{
			//同步调用本jvm里的ClusterMessageConsumer
			
			String clusterName = msg.getClusterName();
			String selfTargetName = msg.getSelfTargetName();
			ClusterMethod method = msg.getMethod();
			Object[] args = msg.getArgs();
			List<Response> localRespList = LocalClusterTargetRegistry.getInstance().callMethodInCluster(clusterName,
					selfTargetName, method.getMethodName(), method.getParameterTypes(), args, true);
			
			String localIP = ServerContext.getInstance().getLocalIP();
			int localPort = ServerContext.getInstance().getAdminPort();
			
			for (Response response : localRespList)
			{
				response.setIp(localIP);
				response.setPort(localPort);
				response.setLocal(true);
			}
			
			ret.addAll(localRespList);
			
			if (_mbeans != null && _mbeans.length > 0)
			{
				for (int i= _mbeans.length; i > 0 ; i--)
				{
					try {
						ret.addAll(_mbeans[i-1].processMessage(msg));
					} catch (Exception e) {
						serverlog.error(serverName + ": Fails to  processMessage(" + msg.getMethod().getMethodName() +") ! ", e);
						Response resp = new Response();
						resp.setCluster(msg.getClusterName());
						resp.setTargetName(msg.getSelfTargetName());
						resp.setIp(ip);
						resp.setPort(port);
						resp.setLocal(false);
						resp.setSelf(false);
						resp.setValue(e);
						// A failing MBean replaces the whole list, local responses included, with
						// one response carrying the exception and this member's address. MBeans
						// after it still append to that new list.
						ret = new ArrayList<Response>();
						ret.add(resp);
					}
				}
			}
			
			return ret;
		}
		else
		{
			// Remote path: if discovery finds no valid MBean, the caller gets an empty list rather
			// than an error response.
			if (_mbeans == null || _mbeans.length == 0)
			{
				if(!retrievValidMBeans())
				{
					return new ArrayList<Response>();
				}
			}
			
			boolean foundError = false;
			for (int i= _mbeans.length; i > 0 ; i--)
			{
				try {
					ret.addAll(_mbeans[i-1].processMessage(msg));
				} catch (Exception e) {
					foundError = true;
					break;
				}
			}
			if (!foundError){
				return ret;
			}
			
			// A failed or throwing rediscovery also yields an empty list.
			try
			{
				if(!retrievValidMBeans())
				{
					return new ArrayList<Response>();
				}
			}catch(Exception e){
				return new ArrayList<Response>();
			}
			
			// The responses of the first pass are dropped, since every MBean is asked again.
			ret = new ArrayList<Response>();
			for (int i= _mbeans.length; i > 0 ; i--)
			{
				try {
					ret.addAll(_mbeans[i-1].processMessage(msg));
				} catch (Exception e) {
					serverlog.error(serverName + ": Fails to  processMessage(" + msg.getMethod().getMethodName() +") ! ", e);
					Response resp = new Response();
					resp.setCluster(msg.getClusterName());
					resp.setTargetName(msg.getSelfTargetName());
					resp.setIp(ip);
					resp.setPort(port);
					resp.setLocal(false);
					resp.setSelf(false);
					resp.setValue(e);
					ret = new ArrayList<Response>();
					ret.add(resp);
				}
			}
			return ret;
		}
	}

	
	/**
	 * Builds the JMX URL from the current protocol, this member's IP and admin port, then probes
	 * each MBean found with a synchronous message invoking
	 * LocalClusterTargetRegistry.hasClusterTarget(clusterName). Only MBeans whose first response
	 * value is Boolean true are kept. _mbeans is replaced only when at least one passes; otherwise
	 * it keeps its old value and the method returns false.
	 */
	private boolean retrievValidMBeans()
	{
		String jmxurl = JmxServiceUrlHelper.buildServiceUrl(MBeanServerFactory.getCurrentJmxProtocol(), ip, port, null);
		List<ClusterMessageConsumerMBean> allMBeans = ClusterMBeanHelper.retrievMBeans(jmxurl,jmxUsername,jmxPassword);
		if (allMBeans == null || allMBeans.size() == 0)
		{
			return false;
		}
		
		ClusterMessage testMessage = null;
		try {
			testMessage = new ClusterMessage(
					ServerContext.getInstance().getServerName(),
					true,
					clusterName,
					null,
					LocalClusterTargetRegistry.class.getDeclaredMethod(
									"hasClusterTarget", String.class), 
									new String[]{clusterName});
		} catch (SecurityException e) {
			serverlog.error(e);
		} catch (NoSuchMethodException e) {
			serverlog.error(e);
		}
		if (testMessage == null)
		{
			return false;
		}
		
		// Iterating backwards lets remove(i) drop an entry without shifting indices that have not
		// been visited yet.
		for (int i = allMBeans.size() - 1; i >= 0; i --)
		{
			ClusterMessageConsumerMBean mbean = allMBeans.get(i);
			
			List<Response> resps = null;
			try {
				resps = mbean.processMessage(testMessage);
			} catch (Exception e) {
				// an MBean that cannot be reached is not valid
			}
			if (resps == null || resps.size() == 0)
			{
				allMBeans.remove(i); // not valid MBean Object
			}
			else
			{
				Response resp = resps.get(0);
				if (resp == null)
				{
					allMBeans.remove(i); // not valid MBean Object
				}
				else
				{
					Object o = resp.getValue();
					if (o == null || !(o instanceof Boolean) || !(Boolean)o)
					{
						allMBeans.remove(i); // not valid MBean Object
					}
				}
			}
		}
		
		if (allMBeans.size() > 0)
		{
			_mbeans = new ClusterMessageConsumerMBean[allMBeans.size()];
			allMBeans.toArray(_mbeans);
			return true;
		}
		else
		{
			return false;
		}
	}
	
	public boolean validateClusterMember() {
		if (isSelf)
			return true;
		
		return retrievValidMBeans();
	}
	
	public String toString()
	{
		StringBuffer buf = new StringBuffer();
		buf.append("ClusterMember[");
		buf.append(hashCode());
		buf.append("]_");
		buf.append(clusterName);
		buf.append(":");
		buf.append(serverName);
		buf.append(":");
		buf.append(ip);
		buf.append(":");
		buf.append(port);
		if (appName != null)
		{
			buf.append("/");
			buf.append(appName);
		}
		return buf.toString();
	}
	
	/**
	 * Sums the bytes of the same fields that equals compares, weighting the port by 3 and the
	 * server and app names by 7, so equal members hash alike. For example, port 8000 contributes
	 * 24000 before the byte sums. The setters change these fields, so a member must not be changed
	 * while it is held in a hash-based collection.
	 */
	public int hashCode()
	{
		int ret = getPort() * 3;
		
		byte[] bb = clusterName.getBytes();
		for (byte b: bb)
		{
			ret+=b;
		}

		bb = serverName.getBytes();
		for (byte b: bb)
		{
			ret+=b*7;
		}
		
		if (appName != null)
		{
			bb = appName.getBytes();
			for (byte b: bb)
			{
				ret+=b*7;
			}
		}
		bb = ip.getBytes();
		for (byte b: bb)
		{
			ret+=b;
		}
		
		return ret;
	}
	
	/**
	 * A null appName matches only a null appName. All other fields must be equal and non-null on
	 * this side.
	 */
	public boolean equals(Object obj)
	{
		if (obj instanceof ClusterMember)
		{
			ClusterMember other = (ClusterMember)obj;
			if (!clusterName.equals(other.getClusterName()))
			{
				return false;
			}
			
			if (!serverName.equals(other.getServerName()))
			{
				return false;
			}
			
			if (!((appName == null && other.getAppName()== null)
					||
					(appName!=null && appName.equals(other.getAppName())))
					)
			{
				return false;
			}
			
			if (!ip.equals(other.getIp()))
			{
				return false;
			}
			
			if (port != other.getPort())
			{
				return false;
			}
			return true;
		}
		return false;
	}

	/**
	 * Exists only for the self member. It moves received messages into the registry in batches,
	 * with the flag false rather than the sender's true.
	 */
	class ReceiverThread extends Thread {

		private long lastReceiveBlockTime = System.currentTimeMillis();
		private int lastQueueSize = 0;
		private boolean cancelled = false;

		/**
		 * Returning true makes run() loop again without waiting, and false makes it wait. A small,
		 * fresh queue returns true only when it has grown since the last check, recording the new
		 * size, so the loop keeps polling while messages arrive and sleeps once they stop.
		 */
		private boolean processMessage() {
			ClusterMessage[] messages = null;
			synchronized (receiveMessagesQueue) {
				int size = receiveMessagesQueue.size();
				if (size == 0)
					return false;

				long timeDiff = System.currentTimeMillis()	- lastReceiveBlockTime;
				if (size < MAX_BLOCK_SIZE && timeDiff < EXPIRED_TIME_BEFORE_PROCESS_BLOCK)
				{
					//当队列大小没有变化时，不处理消息优化性能，减少CPU片段开销
					if (size > lastQueueSize)
					{
						lastQueueSize = size;
						return true;
					}
					else
						return false;
				}
				
				//在这个地方要先保护性拷贝一份
				messages = receiveMessagesQueue.toArray(new ClusterMessage[0]);
				//不管有没有处理，先清空队列，因为已经copy了一份
				receiveMessagesQueue.clear();
			}
			// Called outside the queue lock, so new messages can be queued while this batch is
			// processed.
			LocalClusterTargetRegistry.getInstance().CallMethodBlockInClusterAsync(messages, false);
			return true;
		}

		public void cancel() {
			this.cancelled = true;
		}

		/**
		 * Waits up to heartBeatInterval or until notified. An interrupt is logged, and the loop
		 * then rechecks cancelled.
		 */
		public void run() {

			while (!cancelled) {
				
				if (processMessage())
					continue;
				
				synchronized (lockForReceive) {
					try {
						lockForReceive.wait(heartBeatInterval);
					}catch (InterruptedException e) {
						if (serverlog.isWarnEnabled()) {
							serverlog.warn("ClusterMember " + clusterName + ";" + serverName + "' ReceiveThread is interrupted.");
						}
					}
				}
	
			}

			serverlog.info("ClusterMember " + clusterName + ";" + serverName + "' ReceiveThread is stopped.");
		}

	}
	
	class SenderThread extends Thread {

		private long lastSendBlockTime = System.currentTimeMillis();
		private int lastQueueSize = 0;
		private boolean cancelled = false;

		/**
		 * While the member is inactive, this returns false without touching the queue, so messages
		 * pile up within the queue bound. Example with the defaults: 50 messages 100 ms after the
		 * last block makes the size grow from 0, so it records 50 and returns true. The next pass
		 * sees no growth and returns false. Once 500 ms have passed, or 200 messages are queued,
		 * the queue is flushed.
		 */
		private boolean processMessage() {
			if (isActive()) {
				ClusterMessage[] messages = null;
				synchronized (asyncMessagesQueue) {
					int size = asyncMessagesQueue.size();
					if (size == 0)
						return false;

					long timeDiff = System.currentTimeMillis()	- lastSendBlockTime;
					if (size < MAX_BLOCK_SIZE && timeDiff < EXPIRED_TIME_BEFORE_SEND_BLOCK)
					{
						//当队列大小没有变化时，不处理消息优化性能，减少CPU片段开销
						if (size > lastQueueSize)
						{
							lastQueueSize = size;
							return true;
						}
						else
							return false;
					}
					
					//在这个地方要先保护性拷贝一份
					messages = asyncMessagesQueue.toArray(new ClusterMessage[0]);
					//不管有没有处理，先清空队列，因为已经copy了一份
					asyncMessagesQueue.clear();
				}
				// The queue is cleared before sending, so a block that fails is not requeued. The
				// timer and recorded size reset only on success, so after a failure the next
				// non-empty queue is flushed at once.
				if (sendMessageBlock(messages))
				{
					lastSendBlockTime = System.currentTimeMillis();
					lastQueueSize = 0;
				}
				return true;
			}
			else
			{
				return false;
			}
		}

		public void cancel() {
			this.cancelled = true;
		}

		/**
		 * Setting started first releases the spin in start(). Each iteration processes, waits,
		 * processes again, and then refreshes status once more than heartBeatInterval has passed
		 * since the last refresh. The self member refreshes every cluster member; a remote member
		 * refreshes only its own status.
		 */
		public void run() {
			started = true;
			long lastRefreshTime = System.currentTimeMillis();
			long now, interval;

			while (!cancelled) {
				
				if (processMessage())
					continue;
				
				synchronized (lockForSend) {
					try {
						long startTime = System.currentTimeMillis();
						lockForSend.wait(heartBeatInterval);
						
						if (serverlog.isDebugEnabled()) {
							long endTime = System.currentTimeMillis();
							// A wake more than 500 ms before the timeout means a notify arrived
							// rather than the timeout expiring.
							if (endTime - startTime < heartBeatInterval - 500) {
								serverlog.debug("<<<  after wait " + (endTime - startTime) + " ms at " + serverName +
										" when received message notification");
							}
						}
					}catch (InterruptedException e) {
						if (serverlog.isWarnEnabled()) {
							serverlog.warn("ClusterMember " + clusterName + ";" + serverName + "' SenderThread is interrupted.");
						}
						// The continue skips the second process step and the refresh, returning to
						// the cancelled check.
						continue;
					}
				}
				
				if (processMessage())
					continue;

				now = System.currentTimeMillis();
				interval = (now - lastRefreshTime);
				if (interval > heartBeatInterval) {
					lastRefreshTime = now;

					// 定期检查自己和其他成员的状态
					if (isSelf) {
	
						MBeanClusterService mbeanClusterService = (MBeanClusterService) ClusterServiceFactoryManager
								.getClusterServiceFactory(MBeanServiceFactory.MBEAN_SERVICE_TYPE).getClusterService(clusterName);
						mbeanClusterService.refreshClusterMembers();
					} else {
						// 刷新自己的状态
						refreshMemberStatus();
					}
				}

			}

			serverlog.info("ClusterMember " + clusterName + ";" + serverName + "' SenderThread is stopped.");
		}

	}

	/**
	 * Event type 1 from any server makes the self member refresh the cluster's members. When the
	 * event names this member's server, pending messages are dropped, and the caller's thread
	 * sleeps 2 s before the flags are set. The local serverName shadows the field, so
	 * this.serverName is the member's own name.
	 */
	public void handleEvent(ServerLifecycleEvent event) {
		String serverName = event.getServerName();
		if (event.getEventType() == 1) { //节点启动
			if (isSelf) {
				MBeanClusterService mbeanClusterService = (MBeanClusterService) ClusterServiceFactoryManager
						.getClusterServiceFactory(MBeanServiceFactory.MBEAN_SERVICE_TYPE).getClusterService(this.clusterName);
				mbeanClusterService.refreshClusterMembers();
			}

			if (this.serverName.equals(serverName)) {
				synchronized (asyncMessagesQueue) {
					asyncMessagesQueue.clear();
				}
				//等待节点启动完成
				try{Thread.sleep(2000);}catch(Exception e){}
				serverlog.info("memeber "+serverName + " started.");
				active = true;
				started = true;
			}
		} else if (event.getEventType() == 2) { //节点停止
			if (this.serverName.equals(serverName)) {
				serverlog.info("memeber "+serverName + " stopped.");
				// An empty array rather than null still satisfies the length check in both send
				// paths, so the next send rediscovers the MBeans.
				_mbeans = new ClusterMessageConsumerMBean[0];
				active = false;
				started = false;
				synchronized (asyncMessagesQueue) {
					asyncMessagesQueue.clear();
				}
			}
		}
	}
}
