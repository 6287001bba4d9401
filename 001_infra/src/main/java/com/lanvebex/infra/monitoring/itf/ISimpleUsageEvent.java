/*
 * Monitoring event with client details that is published by calling pushEvent.
 */
package com.lanvebex.infra.monitoring.itf;

public interface ISimpleUsageEvent extends IMonitoringEvent, IEventClientSource {
    
    public void pushEvent() ;

}
