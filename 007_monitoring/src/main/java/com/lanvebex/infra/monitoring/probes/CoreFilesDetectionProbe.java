/*
 * Pulls the core-dump events from CoreDumpsEventsFactory, stamps every one with the same fixed
 * message, and hands the whole list to the serializer in a single save call.
 */
package com.lanvebex.infra.monitoring.probes;

import com.lanvebex.infra.monitoring.agent.CoreDumpsEventsFactory;
import com.lanvebex.infra.monitoring.agent.MonitoringPullSource;
import com.lanvebex.infra.monitoring.model.Event;
import com.lanvebex.infra.monitoring.probe.itf.ISerializer;

import java.util.List;

public class CoreFilesDetectionProbe extends MonitoringPullSource {
	@Override
	public void pull(ISerializer serializer) {
		List<Event> fractedEvents = CoreDumpsEventsFactory.getCoreDumpEvents();
		for(int i=0;i<fractedEvents.size();i++) {
			// Replaces any message the factory may have set on the event.
			fractedEvents.get(i).setMessage("Core Dump events");
		}
		serializer.save(fractedEvents);
	}
}
