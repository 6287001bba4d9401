/*
 * Base class that stores a message's fields as JMS properties on a wrapped MapMessage and rebuilds
 * that wrapper on receipt. The session constructor creates the message and stamps it with the
 * concrete subclass name as JMS type, a fresh correlation id and top priority.
 * getMomMapMessageClass later resolves that type back to a Class so a receiver can pick the
 * matching subclass. setParameter and getParameter turn JMSException into MOMException, keeping
 * the original as the cause.
 */
package com.lanvebex.infra.cloud.cloudmom;

import jakarta.jms.JMSException;
import jakarta.jms.MapMessage;
import jakarta.jms.Message;
import jakarta.jms.Session;

public abstract class MomMapMessage {

    /**
     * Every accessor reads and writes through this one shared message, so a wrapper and the
     * MapMessage it exposes always show the same properties.
     */
    protected MapMessage _mapMessage;

    protected MomMapMessage(Session session) throws MOMException {
        try {
            if (session != null) {
                _mapMessage = session.createMapMessage();
            }
            // getClass() returns the runtime subclass, so each concrete message records its own
            // fully qualified name for dispatch on receipt.
            _mapMessage.setJMSType(this.getClass().getName());
            _mapMessage.setJMSCorrelationID(MOMUtils.generateBase64UUID());
            _mapMessage.setJMSPriority(9); //maximum
        } catch (JMSException e) {
            throw new MOMException("MomMapMessage constructor JMSException : " + e.getMessage(), e);
        }
    }

    protected MomMapMessage(MapMessage mapMessage) throws MOMException {
        _mapMessage = mapMessage;
    }

    public MapMessage getMapMessage() {
    	return _mapMessage;
    }
    
    protected void setParameter(String attributeName, Object object) throws MOMException {
        try {
            // Values go into message properties, not the map body; under JMS only primitive
            // wrappers and String are accepted there.
            _mapMessage.setObjectProperty(attributeName, object);
        } catch (JMSException e) {
            throw new MOMException("setParameter JMSException : " + e.getMessage(), e);
        }
    }

    protected Object getParameter(Message message, String attributeName) throws MOMException {
        try {
            return message.getObjectProperty(attributeName);
        } catch (JMSException e) {
            throw new MOMException("getParameter JMSException : " + e.getMessage(), e);
        }
    }

    public static Class getMomMapMessageClass(MapMessage mapMessage) throws MOMException {
        try {
            // The JMS type must name a class loadable by the receiver; ClassNotFoundException is
            // rethrown as MOMException.
            return Class.forName(mapMessage.getJMSType());
        } catch (ClassCastException e) {
            throw new MOMException("getMomMapMessageClass ClassCastException : " + e.getMessage(), e);
        } catch (JMSException e) {
            throw new MOMException("getMomMapMessageClass JMSException : " + e.getMessage(), e);
        } catch (ClassNotFoundException e) {
            throw new MOMException("getMomMapMessageClass JMSException : " + e.getMessage(), e);
        }
    }

}
