/*
 * Builds and reads the request to fetch an existing user session or create one. The six-argument
 * constructor writes user, session, service, cluster and tenant properties. The eight-argument
 * constructor chains to it and then adds country and state. Both serialize overloads funnel into
 * the eight-argument constructor, while deserialize wraps a received MapMessage for lazy reads
 * through getValueForAttribute.
 */
package com.lanvebex.infra.cloud.cloudmom;

import static com.lanvebex.infra.cloud.cloudmom.SessionMessageUtil.SessionMessagingParameters.CLUSTER_ID;
import static com.lanvebex.infra.cloud.cloudmom.SessionMessageUtil.SessionMessagingParameters.COUNTRY;
import static com.lanvebex.infra.cloud.cloudmom.SessionMessageUtil.SessionMessagingParameters.SERVICE_NAME;
import static com.lanvebex.infra.cloud.cloudmom.SessionMessageUtil.SessionMessagingParameters.SESSION_ID;
import static com.lanvebex.infra.cloud.cloudmom.SessionMessageUtil.SessionMessagingParameters.STATE;
import static com.lanvebex.infra.cloud.cloudmom.SessionMessageUtil.SessionMessagingParameters.TENANT_ID;
import static com.lanvebex.infra.cloud.cloudmom.SessionMessageUtil.SessionMessagingParameters.USER_ID;

import com.lanvebex.infra.cloud.cloudmom.SessionMessageUtil.SessionMessagingParameters;

import jakarta.jms.MapMessage;
import jakarta.jms.Session;

public class GetOrCreateSessionActionMessage extends MomMapMessage {
    
    public GetOrCreateSessionActionMessage(Session session, String userId, String sessionId, String serviceName, String clusterName, String geoID) throws MOMException {

        super(session);
        
        setParameter(USER_ID.getFullName(), userId);
        setParameter(SESSION_ID.getFullName(), sessionId);
        setParameter(SERVICE_NAME.getFullName(), serviceName);
        setParameter(CLUSTER_ID.getFullName(), clusterName);
        // Whatever the caller passes as geoID is stored under the TENANT_ID key, and it is read
        // back through that key.
        setParameter(TENANT_ID.getFullName(), geoID);

    }
    
    public GetOrCreateSessionActionMessage(Session session, String userId, String sessionId, String serviceName, String clusterId, String tenantId, String country, String state) throws MOMException {

    	// Chaining first means the base properties, correlation id and JMS type are set before
    	// country and state are added.
    	this(session, userId, sessionId, serviceName, clusterId, tenantId);

        setParameter(COUNTRY.getFullName(), country);
        setParameter(STATE.getFullName(), state);
    }

    public GetOrCreateSessionActionMessage(MapMessage mapMessage) throws MOMException {

        super(mapMessage);
    }

    public static GetOrCreateSessionActionMessage serialize(Session session, String userId, String sessionId, String serviceName, String cluster, String tenant) throws MOMException {
        // This overload passes null for country and state, so they go through setParameter as null
        // values instead of being left unset.
        return new GetOrCreateSessionActionMessage(session, userId, sessionId, serviceName, cluster, tenant, null, null);
    }

    public static GetOrCreateSessionActionMessage serialize(Session session, String userId, String sessionId, String serviceName, String cluster, String tenant, String country, String state) throws MOMException {
        return new GetOrCreateSessionActionMessage(session, userId, sessionId, serviceName, cluster, tenant, country, state);
    }
    
    public static GetOrCreateSessionActionMessage deserialize(MapMessage mapMessage) throws MOMException {
        return new GetOrCreateSessionActionMessage(mapMessage);
    }
    
    public String getValueForAttribute( SessionMessagingParameters attr) throws MOMException{
        return (String)getParameter(_mapMessage, attr.getFullName());
    }
    
}
