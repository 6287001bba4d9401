/*
 * Base action for one VM, storing a pod IP address, a VM definition name and an instance number
 * under enum-named keys of a MapMessage. Its constructors are protected, so only subclasses or the
 * same package create it.
 */
package com.lanvebex.infra.cloud.cloudmom;

import jakarta.jms.MapMessage;
import jakarta.jms.Session;

public class VMActionMessage extends com.lanvebex.infra.cloud.cloudmom.ActionMessage {
	
	private static enum VMActionMessageParameters{
		podIpAddress, vmDefName, instNum
	}; 
	

	protected VMActionMessage(MapMessage mapMessage)
			throws MOMException {
		super(mapMessage);
	}
	

	/**
	 * Leaves all three parameters unset, so subclasses can fill them in themselves.
	 */
	protected VMActionMessage(Session session)
			throws MOMException {
		super(session);
	}
	
	protected VMActionMessage(Session session, String podIpAddress, String vmDefName, int instNum)
			throws MOMException {
		super(session);
		setParameter(VMActionMessageParameters.podIpAddress.name(), podIpAddress);
		setParameter(VMActionMessageParameters.vmDefName.name(), vmDefName);
		// instNum is stored as an int, and getInstNum reads it back through an Integer cast.
		setParameter(VMActionMessageParameters.instNum.name(), instNum);
	}
	
	public String getPodIpAddress() throws MOMException
	{
		return (String) getParameter(_mapMessage,VMActionMessageParameters.podIpAddress.name());
	}
	
	public String getVmDefName() throws MOMException
	{
		return (String) getParameter(_mapMessage,VMActionMessageParameters.vmDefName.name());
	}
	
	public int getInstNum() throws MOMException
	{
		// Unboxing the Integer throws NullPointerException if the stored value is null.
		return (Integer) getParameter(_mapMessage,VMActionMessageParameters.instNum.name());
	}
}
