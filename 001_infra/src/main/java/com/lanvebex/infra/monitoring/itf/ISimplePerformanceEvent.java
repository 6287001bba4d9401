/*
 * Monitoring event with client details, timed between beginEvent and endEvent calls.
 */
package com.lanvebex.infra.monitoring.itf;

public interface ISimplePerformanceEvent extends IMonitoringEvent, IEventClientSource {

	public void beginEvent();
	public void endEvent();
}
