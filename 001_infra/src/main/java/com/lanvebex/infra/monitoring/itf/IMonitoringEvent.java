/*
 * Common contract of monitoring events: a fixed source name, settable user, tenant and message,
 * and named extra data.
 */
package com.lanvebex.infra.monitoring.itf;

public interface IMonitoringEvent {
	
    public String getSourceName() ;
    public void setUser(String user);
    public String getUser();
    public void setTenant(String tenant);
    public String getTenant();
    public void setMessage(String message);
    public String getMessage() ;
    public void addExtendedDataElement(String name, String value);
            	

}
