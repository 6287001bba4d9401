/*
 * Drives a MonitoringPullSource under test by writing key/value parameters into its parameters map
 * and calling init and pull in chained order. Every event the source saves through the inner
 * serializer is appended to the shared events list, which popEvent and popAllEvents then drain.
 */
package com.lanvebex.infra.monitoring.tst.utility;

import com.lanvebex.infra.monitoring.agent.MonitoringPullSource;
import com.lanvebex.infra.monitoring.model.Event;
import com.lanvebex.infra.monitoring.probe.itf.ISerializer;

import java.util.ArrayList;
import java.util.List;

public class ProbeTester  {
	String prefix;
	MonitoringPullSource source;
	public ProbeTester(String prefix, MonitoringPullSource source  ) {
		this.prefix=prefix;
		this.source=source;
	}
	public ProbeTester(MonitoringPullSource source) {
		this.prefix="";
		this.source=source;
	}
	/**
	 * Saves go into this instance's events list, so each pull feeds what the pop methods return.
	 */
	ISerializer serializer = new Serializer();
	public List<Event> events  = new ArrayList<>();
	
	class Serializer implements ISerializer {

		@Override
		public void stopNow() {
		}

		@Override
		public void save(Event event) {
			ProbeTester.this.events.add(event);
		}

		@Override
		public void save(List<Event> events) {
			ProbeTester.this.events.addAll(events);
		}
	};
	public ProbeTester setParameters(String... parameters ) 
	{
		// Arguments are read as key, value pairs, so an even count is expected.
		for(int i=0 ; i< parameters.length ; i+=2)
		{
			source.parameters.put(parameters[i],parameters[i+1] );
		}
		return this;
	}
	public ProbeTester setPrefixedParameters(String... parameters ) 
	{
		for(int i=0 ; i< parameters.length ; i+=2)
		{
			// For example, prefix "db." with "host","x" stores "db.host" as "x"; the one-argument
			// constructor leaves the prefix empty.
			source.parameters.put(prefix+parameters[i],parameters[i+1] );
		}
		return this;
	}
	/** call init */
	public ProbeTester init() {
		source.init();
		return this;
	}
	/** call several pull on source */
	public ProbeTester pull( int nbrTime)
	{
		for(int i=0;i<nbrTime;i++)
			source.pull(this.serializer);
		return this;
	}
	/** call once pull on source */
	public ProbeTester pull( )
	{
		return pull(1);
	}
	public Event popEvent()
	{
		// Events come out oldest first, and null means none are left.
		if (events.size() == 0)
			return null;
		return events.remove(0);
	}

	public List<Event> popAllEvents()
	{
		List<Event>list = new ArrayList<Event>(events);
		// Later saves go to this fresh list, not to the returned copy.
		events = new ArrayList<Event>();
		return list;
	}




}
