/*
 * Wraps a generic reply as a JMS map message holding two string properties, a payload and an error
 * message. Success is defined purely by the error text: null or empty means success. The serialize
 * factory normalises a null error to "", so replies built through it always carry the property. A
 * receiver wraps the incoming MapMessage with deserialize and reads the values lazily.
 */
package com.lanvebex.infra.cloud.cloudmom;

import static com.lanvebex.infra.cloud.cloudmom.SessionMessageUtil.SessionMessagingParameters.ERROR_MESSAGE;
import static com.lanvebex.infra.cloud.cloudmom.SessionMessageUtil.SessionMessagingParameters.PAYLOAD;

import jakarta.jms.MapMessage;
import jakarta.jms.Session;

public class GenericResponseMessage extends MomMapMessage {

    enum Status {
        SUCCESS, ERROR
    } 
    
    //Communication protocol: defined by SessionMessagingParameters enum
	    
    public GenericResponseMessage(Session session, String content) throws MOMException {
        super(session);
        setParameter(PAYLOAD.getFullName(), content);
        // An empty error text, not null, is what marks this reply as successful for isSuccess.
        setParameter(ERROR_MESSAGE.getFullName(), "");
    }
    
    public GenericResponseMessage(Session session, String content, String errorMessage) throws MOMException {
        super(session);
        setParameter(PAYLOAD.getFullName(), content);
        setParameter(ERROR_MESSAGE.getFullName(), errorMessage);
    }
    
    public GenericResponseMessage(MapMessage mapMessage) throws MOMException {
        super(mapMessage);
    }
    
    public static GenericResponseMessage serialize(Session session, String content, String errorMessage) throws MOMException {
        // The null is replaced so the ERROR_MESSAGE property is always present as a string, which
        // keeps isSuccess and getErrorMessage consistent across providers.
        if(errorMessage==null)errorMessage = "";
        return new GenericResponseMessage(session, content, errorMessage);
    }
    
    public static GenericResponseMessage deserialize(MapMessage mapMessage) throws MOMException {
        return new GenericResponseMessage(mapMessage);
    }
    
    public String getResult() throws MOMException {
        return (String)getParameter(_mapMessage, PAYLOAD.getFullName());
    }
    
    public String getErrorMessage() throws MOMException {
        return (String)getParameter(_mapMessage, ERROR_MESSAGE.getFullName());
    }
    
    /**
     * The payload is not inspected at all. For example, a payload of "failed" with an error of ""
     * still counts as success.
     */
    public boolean isSuccess() throws MOMException{
        return getErrorMessage()==null || getErrorMessage().isEmpty();    
    }
        
}
