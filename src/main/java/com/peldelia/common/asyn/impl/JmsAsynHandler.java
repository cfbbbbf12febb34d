/*
 * Wraps the ticket of one JMS asynchronous call and reads its outcome from MDBAsynCallbackBean.
 * getObject fetches the result once and caches it, and isCompleted polls the bean until completion
 * is seen, then remembers that state.
 */
package com.peldelia.common.asyn.impl;

import com.allavan.common.asyn.IAsynHandler;
import com.peldelia.ext.access.ejb.mdb.MDBAsynCallbackBean;
import com.peldelia.ext.access.ejb.mdb.TicketObject;

import java.util.concurrent.TimeoutException;

public class JmsAsynHandler implements IAsynHandler {
	
	private boolean isCompleted = false;
	
	private Object result;
	
	private TicketObject ticket;
	
	public JmsAsynHandler(TicketObject ticket) {
		
		this.ticket = ticket;
		
	}

	@Override
	public Object getObject() throws Exception {
		
		// Passes a timeout of 0; what that means is decided by MDBAsynCallbackBean.getResult.
		return getObject(0);
		
	}
	
	@Override
	public Object getObject(long timeout) throws TimeoutException, Exception {
		
		// A null result is not cached, so each call fetches again until a non-null result arrives.
		if(null == result){
			
			result = MDBAsynCallbackBean.getResult(ticket, true, timeout);
			isCompleted = true;
			
		}
		
		return result;
		
	}

	@Override
	public boolean isCompleted() {
		
		if(isCompleted){
			
			return true;
			
		}
		
		isCompleted = MDBAsynCallbackBean.isComplete(ticket);
		
		return isCompleted;
		
	}

}
