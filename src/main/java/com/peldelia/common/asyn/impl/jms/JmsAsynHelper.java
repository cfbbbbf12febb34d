/*
 * Sends asynchronous invocation requests onto a JMS queue. sendRequest opens a connection, session
 * and sender through JNDI, serialises the input into an ObjectMessage, and tags the message with
 * the target application, the result application, the server type and the ticket. For calls made
 * with an explicit JNDI environment, getResultJndiEnvironment builds a JNDI environment for this
 * server and places it in the input.
 */
package com.peldelia.common.asyn.impl.jms;

import com.allavan.common.config.ConfigurationFactory;
import com.allavan.infra.config.Configuration;
import com.allavan.runtime.core.ApplicationContext;
import com.allavan.runtime.core.TraceLoggerFactory;
import com.allavan.system.ServerContext;
import com.allavan.system.logging.Logger;
import com.allavan.system.method.IPortableInput;
import com.allavan.system.utility.ObjectUtil;
import com.allavan.system.utility.StringUtil;
import com.peldelia.ext.access.ejb.mdb.MDBAsynHelper;

import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import javax.jms.JMSException;
import javax.jms.MessageProducer;
import javax.jms.ObjectMessage;
import javax.jms.Queue;
import javax.jms.QueueConnection;
import javax.jms.QueueConnectionFactory;
import javax.jms.QueueSession;
import javax.jms.Session;
import javax.naming.InitialContext;
import javax.naming.NamingException;

public class JmsAsynHelper {
	
	private static Logger log = TraceLoggerFactory.getLogger(JmsAsynHelper.class);

	/**
	 * Starts from the default InitialContext environment and sets the provider URL from the server
	 * type, this server's IP and its JNDI port. It then adds credentials from a matching
	 * "channels_security" group.
	 */
	private static Properties getResultJndiEnvironment(String serverType) {
		
		Properties resultJndiEnv = new Properties();

		InitialContext context = null;
		try {
			
			// Any failure while reading the default environment is ignored, leaving the properties
			// empty.
			context = new InitialContext();
			resultJndiEnv.putAll(context.getEnvironment());
			
		} catch (Throwable ignore) {} finally {

			try {
				
				if(context != null) {
					
					context.close();
					
				}
				
			} catch (Throwable ignore) {}
			
		}

		// url stays "" when the server type is null or matches none of the three products.
		String url = "";
		if (serverType != null) {
			
			serverType = serverType.toLowerCase().trim();
			
			if (serverType.indexOf("websphere") != -1) {
				
				url = StringUtil.concat(new Object[]{"iiop://", ServerContext.getInstance()
						.getLocalIP(), ":", ServerContext.getInstance()
						.getJndiPort()});
				resultJndiEnv.setProperty("java.naming.provider.url", url);
				
			} else if (serverType.indexOf("weblogic") != -1) {
				
				url = StringUtil.concat(new Object[]{"t3://", ServerContext.getInstance()
						.getLocalIP(), ":", ServerContext.getInstance()
						.getJndiPort()});
				resultJndiEnv.setProperty("java.naming.provider.url", url);
				
			} else if (serverType.indexOf("jboss") != -1) {
				
				url = StringUtil.concat(new Object[]{"jnp://", ServerContext.getInstance()
						.getLocalIP(), ":", ServerContext.getInstance()
						.getJndiPort()});
				resultJndiEnv.setProperty("java.naming.provider.url", url);
				
			}
			
			Configuration userConf = ConfigurationFactory.getUserLocalConfiguration();
			
			Configuration.Module module = userConf.getModule("channels_security");
			
			if(module != null) {
				
				Map<String , Configuration.Group> groups = module.getGroups();
				
				Iterator<Configuration.Group> it = groups.values().iterator();
				while(it.hasNext()) {
					
					Configuration.Group group = it.next();
					
					// Credentials are copied only from a jms group whose appName equals this
					// application and whose providerUrl equals the URL built above.
					if("jms".equals( group.getConfigValue("protocol") )) {
						
						String appName = ApplicationContext.getInstance().getAppName();
						
						String appNameConfig = group.getConfigValue("appName");
						
						String providerUrlConfig = group.getConfigValue("providerUrl");
						
						if(appName.equals(appNameConfig) && url.equals(providerUrlConfig)) {
							
							resultJndiEnv.put("java.naming.security.principal", group.getConfigValue("user"));
							
							resultJndiEnv.put("java.naming.security.credentials", group.getConfigValue("password"));
						}
					}
				}
			}
		}
		return resultJndiEnv;
	}

	public static void sendRequest(String invokerAppName, Properties invokeJndiEnvironment,String ticket,IPortableInput input) {
		
		QueueConnection conn = null;
		QueueSession session = null;
		MessageProducer sender = null;
		InitialContext iniCtx = null;

		try {
			
			String appName = ApplicationContext.getInstance().getAppName();
			
			// The given environment may be null, in which case InitialContext uses its defaults.
			iniCtx = new InitialContext(invokeJndiEnvironment);
			
			QueueConnectionFactory qcf = MDBAsynHelper.lookupConnectionFactory(iniCtx, invokerAppName);

			String userPrincipal = null;
			
			String userCredential = null;
			
			if(invokeJndiEnvironment != null){
				
				userPrincipal = invokeJndiEnvironment.getProperty("java.naming.security.principal");
				
				userCredential = invokeJndiEnvironment.getProperty("java.naming.security.credentials");
				
			}

			String providerFactory = null;
			
			if(invokeJndiEnvironment != null){
				
				providerFactory = invokeJndiEnvironment.getProperty("java.naming.factory.initial");
				
			}
			
			// The local server type is the default, but a known provider factory in the caller's
			// environment overrides it. An unknown factory throws, and the catch below rethrows
			// that as a RuntimeException.
			String serverType = "";
			try{
				
				serverType = ServerContext.getInstance().getAppServerType();
				
			}catch(Exception ignor){
				;
			}
			
			if(StringUtil.isNotNull(providerFactory)){
				
				if("weblogic.jndi.WLInitialContextFactory".equals(providerFactory)){
					
					serverType = "weblogic";
					
				}else if("com.ibm.websphere.naming.WsnInitialContextFactory".equals(providerFactory)){
					
					serverType = "websphere";
					
				}else if("org.jnp.interfaces.NamingContextFactory".equals(providerFactory)){
					
					serverType = "jboss";
					
				}else{
					
					throw new RuntimeException("unknown ejb providerFactory '" + providerFactory + "'");
					
				}

			}
			
			// Principal and credential go to the queue connection only for jboss; other servers
			// connect without them.
			if((userPrincipal != null) && ("jboss".equals(serverType))) {
				 
				conn = qcf.createQueueConnection(userPrincipal, userCredential);
				
			}else{
				
				conn = qcf.createQueueConnection();
				
			}
			
			session = conn.createQueueSession(false, Session.AUTO_ACKNOWLEDGE);
			
			conn.start();

			Queue	invokeQueue = MDBAsynHelper.getInvokeQueueDestination(iniCtx, invokerAppName, serverType);

			sender = session.createSender(invokeQueue);

			Properties resultJndiEnv = null;
			
			// The result environment must be set before the input is serialised below, or it would
			// not travel in the message. Failures leave it unset and the send continues.
			if(invokeJndiEnvironment != null && !invokeJndiEnvironment.isEmpty()){
				
				try {
					
					resultJndiEnv = getResultJndiEnvironment(ServerContext.getInstance().getAppServerType());
					
					input.setProperty(MDBAsynHelper.RESULT_JNDI_ENV, resultJndiEnv);
					
				} catch (Throwable ignor) {
					
					;
					
				}
				
			}

	        // The message body is the input as a byte array, while the routing data travels as
	        // string properties.
	        ObjectMessage message = session.createObjectMessage(ObjectUtil.object2Bytes(input));
			
	        message.setStringProperty(MDBAsynHelper.INVOKER_APP_NAME, invokerAppName);
			
			message.setStringProperty(MDBAsynHelper.RESULT_APP_NAME, appName);
			
			message.setStringProperty(MDBAsynHelper.RESULT_SERVER_TYPE, serverType);
			
			// TICKET_ID carries the same ticket the caller's handler polls.
			message.setStringProperty("TICKET_ID", ticket);
			
			sender.send(message);

		} catch (Exception e) {
			
			// Any failure is logged and rethrown, so the caller never gets a silent non-send.
			log.error("Send message error when Jms Asyn invoke!",e);
			
			throw new RuntimeException("Send result fail!", e);
			
		} finally {
			
			// Resources are closed in reverse order of creation, each in its own try, so one close
			// failure does not skip the rest.
			try {
				
				if (sender != null)
					
					sender.close();
				
			} catch (JMSException e) {
				;
			}
			
			try {
				
				if (session != null)
					
					session.close();
				
			} catch (JMSException e) {
				;
			}
			
			try {
				
				if (conn != null)
					
					conn.close();
				
			} catch (JMSException e) {
				;
			}
			
			try {
				
				if (iniCtx != null)
					
					iniCtx.close();
			
			} catch (NamingException e) {
				;
			}

		}

	}
	
}
