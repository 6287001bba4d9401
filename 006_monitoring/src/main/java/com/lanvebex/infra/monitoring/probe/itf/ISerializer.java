package com.lanvebex.infra.monitoring.probe.itf;

/**
 * Not a true serializer. Just a common class to serialize and manage persistence at the same time.
 */
public interface ISerializer extends IMonitoringEventsSerializer
{
	/**
	 * Halts the serializer right away, on top of the save methods it inherits.
	 */
	void stopNow();
}
