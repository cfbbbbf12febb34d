/*
 * Collects the results of JMS asynchronous calls for waiting callers. A caller registers a ticket
 * with init before sending. The result queue's onMessage stores the value and exception flag in
 * that ticket's slot and wakes the waiters, and getResult blocks until the slot is done. The
 * static map is the only shared state, and every read or write of it or of a slot happens while
 * holding the map's monitor.
 */
package com.peldelia.ext.access.ejb.mdb;

import com.allavan.runtime.core.TraceLoggerFactory;
import com.allavan.system.logging.Logger;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeoutException;

import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.ObjectMessage;

import org.apache.commons.lang.SerializationUtils;

/**
 * 结果队列的接收者：每个票据一个结果位置，由结果消息填入，等待的句柄从中取结果。
 */
public class MDBAsynCallbackBean implements MessageListener {

    /** 结果消息属性：结果是调用抛出的异常 */
    static final String IS_EXCEPTION = "IS_EXCEPTION";

    private static Logger log = TraceLoggerFactory.getLogger(MDBAsynCallbackBean.class);

    private static final Map<TicketObject, Slot> slots = new HashMap<TicketObject, Slot>();

    /**
     * 登记票据，发送请求前调用。
     */
    public static void init(TicketObject ticket) {
        synchronized (slots) {
            slots.put(ticket, new Slot());
        }
    }

    public static boolean isComplete(TicketObject ticket) {
        synchronized (slots) {
            Slot slot = slots.get(ticket);
            return slot != null && slot.done;
        }
    }

    /**
     * 等待票据的结果，最多timeout毫秒（0为一直等待）；结果是异常时抛出它。remove为true时取到结果后注销票据，
     * 票据未登记（结果已取走）时为null。
     */
    public static Object getResult(TicketObject ticket, boolean remove, long timeout) throws TimeoutException, Exception {
        // The deadline is fixed once, and the loop recomputes the remaining time after each wakeup
        // because notifyAll wakes the waiters of every ticket. For example, with timeout 5000, a
        // waiter woken after 2000 ms by another ticket's result waits about 3000 ms more.
        long end = System.currentTimeMillis() + timeout;
        synchronized (slots) {
            Slot slot = slots.get(ticket);
            if (slot == null) {
                return null;
            }
            while (!slot.done) {
                long left = end - System.currentTimeMillis();
                if (timeout > 0 && left <= 0) {
                    throw new TimeoutException("no result for ticket " + ticket.getTicket() + " in " + timeout + " ms");
                }
                // A timeout of 0 passes 0 to wait, which waits without limit.
                slots.wait(timeout > 0 ? left : 0);
            }
            if (remove) {
                slots.remove(ticket);
            }
            if (slot.exception) {
                throw (Exception) slot.value;
            }
            return slot.value;
        }
    }

    public void onMessage(Message message) {
        try {
            TicketObject ticket = new TicketObject(message.getStringProperty("TICKET_ID"));
            Object value = SerializationUtils.deserialize((byte[]) ((ObjectMessage) message).getObject());
            synchronized (slots) {
                Slot slot = slots.get(ticket);
                // A result whose ticket was never registered or was already removed is dropped.
                if (slot != null) {
                    slot.value = value;
                    slot.exception = message.getBooleanProperty(IS_EXCEPTION);
                    slot.done = true;
                    slots.notifyAll();
                }
            }
        } catch (Exception e) {
            log.error("Receive result error when Jms Asyn invoke!", e);
        }
    }

    private static class Slot {

        boolean done;

        boolean exception;

        Object value;
    }
}
