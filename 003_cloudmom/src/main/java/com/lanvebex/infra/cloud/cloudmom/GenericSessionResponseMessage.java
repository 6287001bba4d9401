/*
 * Turns a single result string into a session reply, choosing by prefix whether the text is a
 * payload or an error. Exactly one of PAYLOAD and ERROR_MESSAGE is filled and the other is set to
 * "". On the receiving side, isSuccess repeats the same "ok" prefix test on the payload, so sender
 * and receiver must share that convention.
 */
package com.lanvebex.infra.cloud.cloudmom;

import static com.lanvebex.infra.cloud.cloudmom.SessionMessageUtil.SessionMessagingParameters.ERROR_MESSAGE;
import static com.lanvebex.infra.cloud.cloudmom.SessionMessageUtil.SessionMessagingParameters.PAYLOAD;

import jakarta.jms.MapMessage;
import jakarta.jms.Session;

public class GenericSessionResponseMessage extends MomMapMessage {
    
    //Communication protocol: defined by SessionMessagingParameters enum
    
    public GenericSessionResponseMessage(Session session, String result) throws MOMException {
        super(session);

        // Text that starts with "ok" goes to the payload; anything else goes to the error. For
        // example, "ok:created" gives payload "ok:created" and error "", while "denied" gives
        // error "denied" and payload "".
        if(result.startsWith("ok")){
	        setParameter(PAYLOAD.getFullName(), result);
	        setParameter(ERROR_MESSAGE.getFullName(), "");
        }
        else{
	        setParameter(ERROR_MESSAGE.getFullName(), result);
	        setParameter(PAYLOAD.getFullName(), "");
        }
    }

    public GenericSessionResponseMessage(MapMessage mapMessage) throws MOMException {

        super(mapMessage);
    }

    public static GenericSessionResponseMessage serialize(Session session, String result) throws MOMException {
        return new GenericSessionResponseMessage(session, result);
    }

    public static GenericSessionResponseMessage deserialize(MapMessage mapMessage) throws MOMException {
        return new GenericSessionResponseMessage(mapMessage);
    }
    
    public String getResult() throws MOMException {
        return (String)getParameter(_mapMessage, PAYLOAD.getFullName());
    }

    public boolean isSuccess() throws MOMException{
        // An error reply has an empty payload, so this returns false for it; a null payload
        // property would throw here.
        return getResult().startsWith("ok");
    }
    
    public String getErrorMessage() throws MOMException{
        return (String)getParameter(_mapMessage, ERROR_MESSAGE.getFullName());
    }
    
}
