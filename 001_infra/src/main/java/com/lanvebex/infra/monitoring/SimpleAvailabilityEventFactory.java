/*
 * Non-instantiable factory for availability events whose getInstance returns null for any source
 * name.
 */
package com.lanvebex.infra.monitoring;

import com.lanvebex.infra.monitoring.itf.ISimpleAvailabilityEvent;

public final class SimpleAvailabilityEventFactory {

	private SimpleAvailabilityEventFactory() {}
	
	public static ISimpleAvailabilityEvent getInstance(String srcName) {
		
		return null;
	}
}
