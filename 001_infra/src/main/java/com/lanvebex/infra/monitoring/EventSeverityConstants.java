/*
 * Integer severity levels for monitoring events, rising from INFORMATION (0) to FATAL (5).
 */
package com.lanvebex.infra.monitoring;

public class EventSeverityConstants {

	public static final int INFORMATION = 0;
	public static final int HARMLESS = 1;
	public static final int WARNING = 2;
	public static final int MINOR = 3;
	public static final int CRITICAL = 4;
	public static final int FATAL = 5;
}
