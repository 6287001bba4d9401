/*
 * Builds and reads the JMS message that asks for all of a user's data to be deleted on a cluster.
 * Constructors store user and cluster, and optionally the service name, as message properties,
 * while serialize and deserialize are thin static wrappers around the constructors.
 */
package com.lanvebex.infra.cloud.cloudmom;

import com.lanvebex.infra.cloud.cloudmom.SessionMessageUtil.SessionMessagingParameters;

import jakarta.jms.MapMessage;
import jakarta.jms.Session;

public class DeleteUserActionMessage extends MomMapMessage {

    /**
     * This form never writes SERVICE_NAME, so a receiver asking for it gets whatever the provider
     * returns for an absent property (null in JMS) rather than an empty string.
     */
    @Deprecated
    public DeleteUserActionMessage(Session session, String userId, String cluster) throws MOMException {

        super(session);

        setParameter(SessionMessagingParameters.USER_ID.getFullName(), userId);
        setParameter( SessionMessagingParameters.CLUSTER_ID.getFullName(), cluster);
    }
    
    public DeleteUserActionMessage(Session session, String userId, String cluster, String serviceName) throws MOMException {

        super(session);

        setParameter(SessionMessagingParameters.USER_ID.getFullName(), userId);
        setParameter( SessionMessagingParameters.CLUSTER_ID.getFullName(), cluster);
        setParameter( SessionMessagingParameters.SERVICE_NAME.getFullName(), serviceName);
    }
    
    public DeleteUserActionMessage(MapMessage mapMessage) throws MOMException {
        super(mapMessage);
    }

    @Deprecated
    public static DeleteUserActionMessage serialize(Session session, String userId, String cluster) throws MOMException {
        return new DeleteUserActionMessage(session, userId, cluster);
    }
    
    public static DeleteUserActionMessage serialize(Session session, String userId, String cluster, String serviceName) throws MOMException {
        return new DeleteUserActionMessage(session, userId, cluster, serviceName);
    }

    public static DeleteUserActionMessage deserialize(MapMessage mapMessage) throws MOMException {
        return new DeleteUserActionMessage(mapMessage);
    }

    /**
     * Returns the raw property cast to String, keyed by the parameter's full name.
     */
    public String getValueForAttribute( SessionMessagingParameters attr) throws MOMException{
        return (String)getParameter(_mapMessage, attr.getFullName());
    }
}
