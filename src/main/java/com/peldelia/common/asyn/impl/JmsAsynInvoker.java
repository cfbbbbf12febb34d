/*
 * Starts an asynchronous call over JMS. It creates a fresh ticket, registers it with
 * MDBAsynCallbackBean, attaches the callback to the input and sends the request through
 * JmsAsynHelper. It returns a JmsAsynHandler bound to the same ticket, so the caller can later
 * poll or fetch the result by that ticket.
 */
package com.peldelia.common.asyn.impl;

import com.allavan.common.asyn.IAsynCallback;
import com.allavan.common.asyn.IAsynHandler;
import com.allavan.common.asyn.IAsynInvoker;
import com.allavan.runtime.core.ApplicationContext;
import com.allavan.system.method.IPortableInput;
import com.allavan.system.utility.StringUtil;
import com.peldelia.common.asyn.impl.jms.JmsAsynHelper;
import com.peldelia.common.asyn.impl.jms.UUIDHexGenerator;
import com.peldelia.ext.access.ejb.mdb.MDBAsynCallbackBean;
import com.peldelia.ext.access.ejb.mdb.TicketObject;

import java.util.Properties;

public class JmsAsynInvoker implements IAsynInvoker {

	private final String invokeAppName;

	private final Properties invokeEnvironment;

	public JmsAsynInvoker(String invokerOtherAppName , Properties jndiEnvironment) {
		
		this.invokeAppName = invokerOtherAppName;
		
		this.invokeEnvironment = jndiEnvironment;
		
	}

	@Override
	public IAsynHandler call(IPortableInput input,
			IAsynCallback callback) {
		
		// A null callback is replaced by the shared no-op instance, so the input always carries a
		// callback object.
		IAsynCallback _callback = (callback != null ? callback : IAsynCallback.NullAsynCallback.INSTANCE);
		
		final UUIDHexGenerator generator = new UUIDHexGenerator();
		
		final TicketObject ticket = new TicketObject(generator.generate());
		
		final JmsAsynHandler handler = new JmsAsynHandler(ticket);
		
		// The ticket is initialised before the request is sent.
		MDBAsynCallbackBean.init(ticket);
		
		input.setProperty("callback_target", _callback);
		
		// A null or empty target application name falls back to this application's own name. Send
		// failures surface as a RuntimeException, and no handler is returned.
		JmsAsynHelper.sendRequest(StringUtil.isNull(invokeAppName) ? ApplicationContext.getInstance().getAppName() : invokeAppName, invokeEnvironment, ticket.getTicket(), input);
		
		return handler;
	}

}
