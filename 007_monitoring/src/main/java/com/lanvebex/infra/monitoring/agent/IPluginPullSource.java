/*
 * Pull source that also accepts string parameters and runs named methods with arguments, returning
 * an int or an Object.
 */
package com.lanvebex.infra.monitoring.agent;

import com.lanvebex.infra.monitoring.probe.itf.IMonitoringPullSource;

public interface IPluginPullSource extends IMonitoringPullSource{
	boolean setParameters(final String[] params);
	int callIntMethod(String method, Object ... args) throws Exception;
	Object callObjectMethod(String method, Object ... args) throws Exception;
}
