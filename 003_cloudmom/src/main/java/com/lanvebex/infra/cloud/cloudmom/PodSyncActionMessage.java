package com.lanvebex.infra.cloud.cloudmom;

import jakarta.jms.MapMessage;
import jakarta.jms.Session;

/**
 * Requests a synchronisation of the kind named by Type, stored as a single "type" string property.
 * When read back, a missing or unrecognised value falls back to POD.
 */
public final class PodSyncActionMessage extends ActionMessage {

    public enum Type {
        POD,
        TENANT,
        POD_REFRESH
    }
    private final static String PODSYNC_TYPE = "type";
    
    public PodSyncActionMessage(Session session, Type type) throws MOMException {
        super(session);
        // A null type is written as "", which getSyncType later turns into POD.
        setParameter(PODSYNC_TYPE, (type != null ? type.name() : ""));
    }

    public PodSyncActionMessage(MapMessage mapMessage) throws MOMException {
        super(mapMessage);
    }
    public static PodSyncActionMessage deserialize(MapMessage mapMessage) throws MOMException {
        return new PodSyncActionMessage(mapMessage);
    }

    public Type getSyncType() throws MOMException{
        Type t = Type.POD;
        try{
            // valueOf rejects "" and unknown names with IllegalArgumentException, and a null with
            // NullPointerException. Both are swallowed, so the POD default above is returned.
            t = Type.valueOf((String)getParameter(_mapMessage, PODSYNC_TYPE));
        }catch(Exception e){
            //Intentionally Left Empty
        }
        return t;
    }
}
