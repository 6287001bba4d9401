/*
 * Reports monitoring-agent events: init caches the JVM's garbage collector beans once, and each
 * pull gathers up to three events from AgentEventFactory and saves them together as one batch.
 */
package com.lanvebex.infra.monitoring.probes;

import com.lanvebex.infra.monitoring.agent.AgentEventFactory;
import com.lanvebex.infra.monitoring.agent.MonitoringPullSource;
import com.lanvebex.infra.monitoring.model.Event;
import com.lanvebex.infra.monitoring.probe.itf.ISerializer;

import java.lang.management.GarbageCollectorMXBean;
import java.lang.management.ManagementFactory;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MonitoringAgentProbe extends MonitoringPullSource {
	List<GarbageCollectorMXBean> gcMxBeans;	
	
	private static final Logger logger = LoggerFactory.getLogger(MonitoringAgentProbe.class);

	@Override
	public void init(){		
		if (gcMxBeans == null) {
			// The second null check inside the class lock stops concurrent init calls from
			// fetching and logging the beans twice.
			synchronized(MonitoringAgentProbe.class){
				if (gcMxBeans == null) {
					gcMxBeans = ManagementFactory.getGarbageCollectorMXBeans();
					logger.info("MXBean count:{}",gcMxBeans.size());
				}
			}
		}
	}
	
	@Override
	public void pull(ISerializer st) {
		List<Event> l = new ArrayList<Event>();
		
		// The health event is always added and is used without a null check; the version and
		// probes events are optional.
		Event e = AgentEventFactory.getHealthEvent();
		e.setMessage("Monitoring Agent health");
		l.add(e);
		
		e =  AgentEventFactory.getVersionEvent();
		if (e!= null) {
			e.setMessage("Version event");
			l.add(e);
		}
		// The probes event keeps whatever message the factory gave it.
		e =  AgentEventFactory.getProbesEvent();
		if (e!= null)
			l.add(e);
		
		st.save(l);
	}
}
