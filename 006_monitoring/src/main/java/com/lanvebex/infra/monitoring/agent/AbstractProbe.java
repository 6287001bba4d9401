package com.lanvebex.infra.monitoring.agent;

/**
 * The AbstractProbe class serves as a base for specific probes. 
 * All configuration and execution settings, such as period, jitter, and implementation class, 
 * are inherited from MonitoringPullSource.
 */
public class AbstractProbe extends MonitoringPullSource {

	
}
