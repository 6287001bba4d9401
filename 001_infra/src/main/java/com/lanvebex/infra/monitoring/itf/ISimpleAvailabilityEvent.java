/*
 * Monitoring event carrying client details and a severity, published through pushEvent.
 */
package com.lanvebex.infra.monitoring.itf;

public interface ISimpleAvailabilityEvent extends IMonitoringEvent, IEventClientSource {
	
    public void setSeverity(int severity) ;
    public void getSeverity() ;
    
    public void pushEvent() ;
}
