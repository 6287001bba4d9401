/*
 * Declares a sink that takes monitoring events, either as a whole list or one event at a time.
 */
package com.lanvebex.infra.monitoring.probe.itf;

import com.lanvebex.infra.monitoring.model.Event;

import java.util.List;

public interface IMonitoringEventsSerializer
{
	void save(List<Event> events);
	void save(Event e);
}
