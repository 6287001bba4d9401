/*
 * Abstract MomMapMessage subclass whose two constructors only forward either a JMS session or an
 * existing MapMessage to the matching superclass constructor.
 */
package com.lanvebex.infra.cloud.cloudmom;

import jakarta.jms.MapMessage;
import jakarta.jms.Session;

@SuppressWarnings("unused")
public abstract class ActionMessage extends MomMapMessage {
	
	//---------------------------------------
	// Constructor
	
    public ActionMessage(Session jmsSession) throws MOMException {
    	super(jmsSession);
    }
    
    public ActionMessage(MapMessage mapFromEvent) throws MOMException {
    	super(mapFromEvent);
    }
        
}
