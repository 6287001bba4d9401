package com.lanvebex.infra.monitoring;

import com.lanvebex.infra.monitoring.itf.ISimpleUsageEvent;

public final class SimpleUsageEventFactory {
	
	private SimpleUsageEventFactory() {}
	
	/**
	 * Usage events are not provided; no instance is created
	 * @param srcName the name of the source of the event, Essentially used for reporting purpose
	 * @return always null
	 */
	public static ISimpleUsageEvent getInstance(String srcName) 
	{
		// Callers must be ready to handle null, since no usage event type is created.
		return null;
	}
}
