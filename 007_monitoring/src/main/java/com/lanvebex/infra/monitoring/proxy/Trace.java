/*
 * Replaces the real Trace inside the proxy class loader. The verbosity setters do nothing, and the
 * getters report off and 0. Each trace call is forwarded through TraceProxy as an identified call,
 * or dropped while TraceProxy is uninitialized; traceFormat is always dropped.
 */
package com.lanvebex.infra.monitoring.proxy;

public abstract class Trace {
	// This is a replacement of the real Trace in the proxy class loader
	public static void setVerbose(boolean verbose) {
	}

	public static boolean isVerbose() {
		return false;
	}

	public static void setVerboseLevel(int iLevel) {
	}

	public static int getVerboseLevel() {
		return 0;
	}

	public static void traceVerbose(String s) {
		if (TraceProxy.getInstance() != null) TraceProxy.getInstance().sendIdentified(s);
	}

	public static void traceFormat(String msgFormat, Object... argument) {
	}

	public static void traceInfo(String s) {
		if (TraceProxy.getInstance() != null) TraceProxy.getInstance().sendIdentified(s);
	}

	public static void traceWarning(String s) {
		if (TraceProxy.getInstance() != null) TraceProxy.getInstance().sendIdentified(s);
	}

	public static void traceError(String s) {
		if (TraceProxy.getInstance() != null) TraceProxy.getInstance().sendIdentified(s);
	}

	public static void traceException(Throwable e) {
		if (TraceProxy.getInstance() != null) TraceProxy.getInstance().sendIdentified(e);
	}

	public static void traceException(String message, Throwable e) {
		// The two-element array matches what AgentTraceProxy unpacks into traceException(String,
		// Throwable).
		if (TraceProxy.getInstance() != null) TraceProxy.getInstance().sendIdentified(new Object[] {message, e});
	}
}
