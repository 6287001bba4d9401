package com.lanvebex.infra.cloud.cloudmom;

import jakarta.jms.MapMessage;
import jakarta.jms.Session;

/**
 * Adds an optional pod IP address property to the action message it extends. The three
 * constructors either wrap a received MapMessage, create a bare message from a session, or create
 * one and set the IP. Because they are protected, instances come from subclasses or code in this
 * package.
 */
public class PodActionMessage extends ActionMessage {

    private enum PodActionMessageParameters {
        podIpAddress
    }

    protected PodActionMessage(MapMessage mapMessage) throws MOMException {
        super(mapMessage);
    }

    /**
     * A message made this way has no podIpAddress property, so getPodIpAddress returns whatever
     * the provider gives for an absent property.
     */
    protected PodActionMessage(Session session) throws MOMException {
        super(session);
    }
    
    protected PodActionMessage(Session session, String podIpAddress) throws MOMException {
        super(session);
        setParameter(PodActionMessageParameters.podIpAddress.name(), podIpAddress);
    }

    public String getPodIpAddress() throws MOMException {
        return (String) getParameter(_mapMessage, PodActionMessageParameters.podIpAddress.name());
    }
}
