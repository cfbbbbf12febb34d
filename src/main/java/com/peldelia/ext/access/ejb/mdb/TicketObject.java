/*
 * Wraps a ticket string as a value object whose equality and hash come only from that string, so a
 * ticket rebuilt from a message property finds the slot registered under an equal ticket.
 */
package com.peldelia.ext.access.ejb.mdb;

import java.io.Serializable;

/**
 * 一次JMS异步调用的票据，结果按票据回到等待它的句柄。
 */
public class TicketObject implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String ticket;

    public TicketObject(String ticket) {
        this.ticket = ticket;
    }

    public String getTicket() {
        return ticket;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof TicketObject && ticket.equals(((TicketObject) other).ticket);
    }

    @Override
    public int hashCode() {
        return ticket.hashCode();
    }
}
