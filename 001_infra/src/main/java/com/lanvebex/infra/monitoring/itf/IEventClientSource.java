/*
 * Getter and setter pairs for the IP address, hardware address and hostname of the client behind a
 * monitoring event.
 */
package com.lanvebex.infra.monitoring.itf;

public interface IEventClientSource {

	public abstract void setClientIP(String clientIP);

	public abstract String getClientIP();

	public abstract void setClientHardwareAddress(String clientHardwareAddress);

	public abstract String getClientHardwareAddress();

	public abstract void setClientHostname(String clientHostname);

	public abstract String getClientHostname();

}
