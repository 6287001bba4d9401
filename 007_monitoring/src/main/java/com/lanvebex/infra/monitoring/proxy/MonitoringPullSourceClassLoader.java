/*
 * Loads the bus with its class registered in the inherited proxys table and the infra Trace name
 * redirected to the proxy Trace. It allows the bus package as a prefix and prints trace output to
 * stdout.
 */
package com.lanvebex.infra.monitoring.proxy;

import com.lanvebex.infra.monitoring.util.ProxyClassLoader;

public class MonitoringPullSourceClassLoader extends ProxyClassLoader {
	protected static String prefix = "com.lanvebex.infra.";

	public MonitoringPullSourceClassLoader(ClassLoader parent, String busClass) {
		super(parent);
		proxys.put(busClass, busClass);
		proxys.put(prefix + "trace.Trace", prefix + "monitoring.proxy.Trace");
		// For "...util.bus.Bus" the allowed prefix is "...util.bus"; a name without a dot makes
		// substring throw.
		String pkg = busClass.substring(0, busClass.lastIndexOf("."));
		allowedPrefixes.add(pkg);
		com.lanvebex.infra.trace.Trace.traceInfo("monitoring pull source class loader loaded");
	}

	int depth = 0;

	@Override
	protected void inc_trace() {
		depth++;
	}

	@Override
	protected void dec_trace() {
		depth--;
	}

	@Override
	protected void trace(String message) {
		System.out.println(message);
	}
}
