/*
 * Builds and reads the JMS message that asks for one user session to be deleted. The
 * session-taking constructors write user, session, cluster and service name as string properties
 * through the inherited setParameter, and the static serialize factories simply forward to them.
 * On the receiving side, deserialize wraps an incoming MapMessage without copying it, and
 * getValueForAttribute reads any property back by its full parameter name.
 */
package com.lanvebex.infra.cloud.cloudmom;

import com.lanvebex.infra.cloud.cloudmom.SessionMessageUtil.SessionMessagingParameters;

import jakarta.jms.MapMessage;
import jakarta.jms.Session;

public class DeleteSessionActionMessage extends MomMapMessage {

    @Deprecated
    public DeleteSessionActionMessage(Session session, String userId, String sessionId, String cluster) throws MOMException {

        super(session);

        // Every property is keyed by the parameter's full name, so the receiver must look it up
        // through getValueForAttribute with the same enum constant.
        setParameter(SessionMessagingParameters.USER_ID.getFullName(), userId);
        setParameter(SessionMessagingParameters.SESSION_ID.getFullName(), sessionId);
        setParameter( SessionMessagingParameters.CLUSTER_ID.getFullName(), cluster);
        
        //default service name when it is not specified
        setParameter( SessionMessagingParameters.SERVICE_NAME.getFullName(), "");
    }
    
    /**
     * Unlike the deprecated form, the caller supplies the service name, and it is stored as given,
     * null included.
     */
    public DeleteSessionActionMessage(Session session, String userId, String sessionId, String cluster, String serviceName) throws MOMException {

        super(session);

        setParameter(SessionMessagingParameters.USER_ID.getFullName(), userId);
        setParameter(SessionMessagingParameters.SESSION_ID.getFullName(), sessionId);
        setParameter( SessionMessagingParameters.CLUSTER_ID.getFullName(), cluster);
        setParameter( SessionMessagingParameters.SERVICE_NAME.getFullName(), serviceName);
    }
    
    public DeleteSessionActionMessage(MapMessage mapMessage) throws MOMException {
        super(mapMessage);
    }

    @Deprecated
    public static DeleteSessionActionMessage serialize(Session session, String userId, String sessionId, String cluster) throws MOMException {
        return new DeleteSessionActionMessage(session, userId, sessionId, cluster);
    }
    
    public static DeleteSessionActionMessage serialize(Session session, String userId, String sessionId, String cluster, String serviceName) throws MOMException {
        return new DeleteSessionActionMessage(session, userId, sessionId, cluster, serviceName);
    }

    /**
     * No property is read here; values are fetched lazily, and a missing one surfaces only when
     * getValueForAttribute returns null.
     */
    public static DeleteSessionActionMessage deserialize(MapMessage mapMessage) throws MOMException {
        return new DeleteSessionActionMessage(mapMessage);
    }

    /**
     * The cast assumes the property was stored as a String; a non-string value under that name
     * would throw ClassCastException.
     */
    public String getValueForAttribute( SessionMessagingParameters attr) throws MOMException{
        return (String)getParameter(_mapMessage, attr.getFullName());
    }
}
