package com.lanvebex.infra.monitoring.mcs;

import com.lanvebex.infra.monitoring.probe.itf.IMonitoringPullSource;

/**
 * Names this monitor as a pull source and redeclares equals and toString to document how server
 * instances are identified.
 */
public interface IENOVIAServerMonitor extends IMonitoringPullSource {

    /**
     * Verify if an instance is the right one
     *
     */
    @Override
    public boolean equals(Object obj);

    /**
     * Get the server name
     *
     */
    @Override
    public String toString();
}
