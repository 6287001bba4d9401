/*
 * Declares a string-to-string parameter store that sets and reads values by key and lists the
 * parameter names.
 */
package com.lanvebex.infra.monitoring.probe.itf;

public interface IProbeConfiguration
{
	void setParameter(String key, String value);
	String getParameter(String key);
	String[] getParametersNames();
}
