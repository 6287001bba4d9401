/*
 * Announces that a new OpAgent credential exists for one instance, carrying only that instance id
 * as a string property. The private constructors force callers through the static serialize and
 * deserialize factories, and getThisInstID reads the id back from the wrapped message.
 */
package com.lanvebex.infra.cloud.cloudmom;

import jakarta.jms.MapMessage;
import jakarta.jms.Session;

/** Notification of new OpAgent credential.
 */
public final class OACredentialNotificationMessage extends MomMapMessage {
	
	/** communication step in failover workflow
	 */
	public enum FailoverStep {
		start, 
		end
	}
	
	private enum OACredentialNotificationMessageParameters {
		/**
		 * The constant's name is the property key on the wire.
		 */
		thisInstID
	}

	private OACredentialNotificationMessage(Session session, String thisInstID) throws MOMException {

		super(session);

		setParameter(OACredentialNotificationMessageParameters.thisInstID.name(), thisInstID);
	}

	private OACredentialNotificationMessage(MapMessage mapMessage) throws MOMException {

		super(mapMessage);
	}

	public static OACredentialNotificationMessage serializeOACredentialNotificationMessage (Session session, String thisInstID) throws MOMException {
		return new OACredentialNotificationMessage(session, thisInstID);
	}

	public static OACredentialNotificationMessage deserializeOACredentialNotificationMessage (MapMessage mapMessage) throws MOMException {
		return new OACredentialNotificationMessage(mapMessage);
	}

	public String getThisInstID() throws MOMException {
		return (String)getParameter(_mapMessage, OACredentialNotificationMessageParameters.thisInstID.name());
	}
}
