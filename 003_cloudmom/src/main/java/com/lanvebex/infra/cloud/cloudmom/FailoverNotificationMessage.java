/*
 * Carries one step of a failover exchange between VMs as a JMS map message whose fields are all
 * string properties. Both constructors are private, so senders must go through
 * serializeFailoverNotificationMessage, which fills eighteen named properties in one call.
 * Receivers use deserializeFailoverNotificationMessage to wrap the incoming MapMessage, then read
 * each field lazily through a typed getter keyed by the same private enum. Sender and receiver
 * therefore agree only through the enum constant names.
 */
package com.lanvebex.infra.cloud.cloudmom;

import jakarta.jms.MapMessage;
import jakarta.jms.Session;

public final class FailoverNotificationMessage extends MomMapMessage {
	
	/** communication step in failover workflow
	 */
	public enum FailoverStep {
		start, 
		end
	}
	
	/**
	 * The constant names themselves are the property keys (via name()), so renaming one changes
	 * the wire format.
	 */
	private enum FailoverNotificationMessageParameters {
		failoverStep,
		failoverID,
		isMasterVM,
		region,
		computeSvcVendor,
		computeSvcDriver,
		computeSvcURL,
		masterInstID,
		thisInstID,
		persistentIp,
		iaasTenancy,
		broadcastIp,
		rolesToComm,
		opAgentPort,
		createdVolumes,
		attachedVolumes,
		deletedVolumes,
		detachedVolumes
	}

	/**
	 * Every value is written as a property even when null; the disk arguments are stored under
	 * volume keys, so the getters must be read with that mapping in mind.
	 */
	private FailoverNotificationMessage(Session session, FailoverStep failoverStep, 
			String failoverID, String isMasterVM, String region, String computeSvcVendor, String computeSvcDriver, 
			String computeSvcURL, String masterInstID, String thisInstID, String persistentIp, String iaasTenancy, 
			String broadcastIp, String rolesToComm, String opAgentPort, String smallDisksToCreate, String bigDisksToCreate,
			String bigDisksToDelete, String smallDisksToDelete) throws MOMException {

		super(session);

		setParameter(FailoverNotificationMessageParameters.failoverStep.name(), failoverStep.name());
		setParameter(FailoverNotificationMessageParameters.failoverID.name(), failoverID);
		setParameter(FailoverNotificationMessageParameters.isMasterVM.name(), isMasterVM);
		setParameter(FailoverNotificationMessageParameters.region.name(), region);
		setParameter(FailoverNotificationMessageParameters.computeSvcVendor.name(), computeSvcVendor);
		setParameter(FailoverNotificationMessageParameters.computeSvcDriver.name(), computeSvcDriver);
		setParameter(FailoverNotificationMessageParameters.computeSvcURL.name(), computeSvcURL);
		setParameter(FailoverNotificationMessageParameters.masterInstID.name(), masterInstID);
		setParameter(FailoverNotificationMessageParameters.thisInstID.name(), thisInstID);
		setParameter(FailoverNotificationMessageParameters.persistentIp.name(), persistentIp);
		setParameter(FailoverNotificationMessageParameters.iaasTenancy.name(), iaasTenancy);
		setParameter(FailoverNotificationMessageParameters.broadcastIp.name(), broadcastIp);
		setParameter(FailoverNotificationMessageParameters.rolesToComm.name(), rolesToComm);
		setParameter(FailoverNotificationMessageParameters.opAgentPort.name(), opAgentPort);
		// The four disk lists map one to one as follows: smallDisksToCreate goes to
		// createdVolumes, bigDisksToCreate to attachedVolumes, bigDisksToDelete to deletedVolumes
		// and smallDisksToDelete to detachedVolumes. A reader calling getAttachedVolumes therefore
		// receives what the sender passed as bigDisksToCreate.
		setParameter(FailoverNotificationMessageParameters.createdVolumes.name(), smallDisksToCreate);
		setParameter(FailoverNotificationMessageParameters.attachedVolumes.name(), bigDisksToCreate);
		setParameter(FailoverNotificationMessageParameters.deletedVolumes.name(), bigDisksToDelete);
		setParameter(FailoverNotificationMessageParameters.detachedVolumes.name(), smallDisksToDelete);
	}

	private FailoverNotificationMessage(MapMessage mapMessage) throws MOMException {

		super(mapMessage);
	}

	public static FailoverNotificationMessage serializeFailoverNotificationMessage (Session session, FailoverStep failoverStep, 
			String failoverID, String isMasterVM, String region, String computeSvcVendor, String computeSvcDriver, 
			String computeSvcURL, String masterInstID, String thisInstID, String persistentIp, String iaasTenancy, 
			String broadcastIp, String rolesToComm, String opAgentPort, String smallDisksToCreate, String bigDisksToCreate,
			String bigDisksToDelete, String smallDisksToDelete) throws MOMException {
		// This is a plain pass-through in the same argument order as the private constructor;
		// keeping the order aligned is what keeps each value under its intended key.
		return new FailoverNotificationMessage(session, failoverStep, failoverID,
					isMasterVM, region, computeSvcVendor, computeSvcDriver, 
		computeSvcURL, masterInstID, thisInstID, persistentIp, iaasTenancy, 
		broadcastIp, rolesToComm, opAgentPort, smallDisksToCreate, bigDisksToCreate, 
		bigDisksToDelete, smallDisksToDelete);
	}

	public static FailoverNotificationMessage deserializeFailoverNotificationMessage (MapMessage mapMessage) throws MOMException {
		return new FailoverNotificationMessage(mapMessage);
	}

	public FailoverStep getFailoverStep() throws MOMException {
		// FailoverStep.valueOf throws IllegalArgumentException for text other than "start" or
		// "end", and NullPointerException if the property is absent, so a malformed message fails
		// here rather than returning a default.
		return FailoverStep.valueOf((String)getParameter(_mapMessage, FailoverNotificationMessageParameters.failoverStep.name()));
	}

	public String getFailoverID() throws MOMException {
		return (String)getParameter(_mapMessage, FailoverNotificationMessageParameters.failoverID.name());
	}

	public boolean isMasterVM() throws MOMException {
		// Only the exact lowercase text "true" counts; "TRUE", "yes" or a missing property all
		// yield false.
		return "true".equals((String)getParameter(_mapMessage, FailoverNotificationMessageParameters.isMasterVM.name()));
	}

	public String getRegion() throws MOMException {
		return (String)getParameter(_mapMessage, FailoverNotificationMessageParameters.region.name());
	}

	public String getComputeSvcVendor() throws MOMException {
		return (String)getParameter(_mapMessage, FailoverNotificationMessageParameters.computeSvcVendor.name());
	}

	public String getComputeSvcDriver() throws MOMException {
		return (String)getParameter(_mapMessage, FailoverNotificationMessageParameters.computeSvcDriver.name());
	}

	public String getComputeSvcURL() throws MOMException {
		return (String)getParameter(_mapMessage, FailoverNotificationMessageParameters.computeSvcURL.name());
	}

	public String getMasterInstID() throws MOMException {
		return (String)getParameter(_mapMessage, FailoverNotificationMessageParameters.masterInstID.name());
	}
	
	public String getThisInstID() throws MOMException {
		return (String)getParameter(_mapMessage, FailoverNotificationMessageParameters.thisInstID.name());
	}

	public String getPersistentIp() throws MOMException {
		return (String)getParameter(_mapMessage, FailoverNotificationMessageParameters.persistentIp.name());
	}

	public String getIaasTenancy() throws MOMException {
		return (String)getParameter(_mapMessage, FailoverNotificationMessageParameters.iaasTenancy.name());
	}

	public String getBroadcastIp() throws MOMException {
		return (String)getParameter(_mapMessage, FailoverNotificationMessageParameters.broadcastIp.name());
	}

	public String getRolesToComm() throws MOMException {
		return (String)getParameter(_mapMessage, FailoverNotificationMessageParameters.rolesToComm.name());
	}
	
	public String getOpAgentPort() throws MOMException {
		return (String)getParameter(_mapMessage, FailoverNotificationMessageParameters.opAgentPort.name());
	}

	public String getCreatedVolumes() throws MOMException {
		return (String)getParameter(_mapMessage, FailoverNotificationMessageParameters.createdVolumes.name());
	}

	public String getAttachedVolumes() throws MOMException {
		return (String)getParameter(_mapMessage, FailoverNotificationMessageParameters.attachedVolumes.name());
	}

	public String getDeletedVolumes() throws MOMException {
		return (String)getParameter(_mapMessage, FailoverNotificationMessageParameters.deletedVolumes.name());
	}

	public String getDetachedVolumes() throws MOMException {
		return (String)getParameter(_mapMessage, FailoverNotificationMessageParameters.detachedVolumes.name());
	}
}
