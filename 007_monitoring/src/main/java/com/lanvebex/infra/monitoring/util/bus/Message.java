package com.lanvebex.infra.monitoring.util.bus;

import java.io.Serializable;

/**
 * What travels on the bus: a content for the endpoint named by destination.
 */
public class Message implements Serializable {
    /**
     * Fixed so both ends of the bus deserialize the class while its fields stay the same.
     */
    private static final long serialVersionUID = 1L;

    public final String destination;
    /**
     * Must be Serializable, since the whole Message is serialized to travel on the bus.
     */
    public final Serializable content;

    public Message(String destination, Serializable content) {
        this.destination = destination;
        this.content = content;
    }

    @Override
    public String toString() {
        return "Message(" + destination + " : " + content + ")";
    }
}
