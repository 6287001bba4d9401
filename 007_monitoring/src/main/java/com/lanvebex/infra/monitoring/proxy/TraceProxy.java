/*
 * Holds the single trace proxy of the JVM. initialize creates it on the first call and keeps it
 * afterwards, and every message arriving for it is ignored.
 */
package com.lanvebex.infra.monitoring.proxy;

import java.io.IOException;

public class TraceProxy extends Proxy {

	static TraceProxy proxy = null;

	public static TraceProxy getInstance() {
		return proxy;
	}

	public static void initialize(String id) throws IOException, ClassNotFoundException {
		proxy = proxy == null ? new TraceProxy(id) : proxy;
	}

	protected TraceProxy(String id) throws IOException, ClassNotFoundException {
		// Prefixes the id on both ends, for example "Bus" gives "TraceBus" to "AgentBus".
		super("Trace" + id, "Agent" + id);
	}

	protected TraceProxy(String sourceId, String destinationId) throws IOException, ClassNotFoundException {
		super(sourceId, destinationId);
	}

	@Override
	public void call(String line) {
	}
	
	@Override
	public void call(Object line) {
	}
	
	/**
	 * Static entry point that drops the object while no proxy exists.
	 */
	public static void sendIdentified_(Object object) {
		// in case the TraceProxy is not initialised
		if (proxy != null) proxy.sendIdentified(object);
	}

}
