/*
 * Reports whether the license server process is alive: init records the PID file path and builds
 * the local-machine source, and each pull saves the factory's status event. pull relies on init
 * having run first.
 */
package com.lanvebex.infra.monitoring.dslicsrv;

import com.lanvebex.infra.monitoring.agent.MonitoringPullSource;
import com.lanvebex.infra.monitoring.model.Event;
import com.lanvebex.infra.monitoring.model.Source;
import com.lanvebex.infra.monitoring.model.SourceFactory;
import com.lanvebex.infra.monitoring.probe.itf.IMonitoringPullSource;
import com.lanvebex.infra.monitoring.probe.itf.ISerializer;
import com.lanvebex.infra.trace.Trace;

/**
 * Checks if the DS License Server process is running.
 */
public class DSLicSrvServer extends MonitoringPullSource implements IMonitoringPullSource {

  /**
   * Static, so shared by all instances; the factory stores the process id on it when the server is
   * alive.
   */
  private static Source s_source;

  @Override
  public void pull(ISerializer serializer) {
    Event event = DSLicSrvEventFactory.getEvent(s_source);
    // Nothing is saved when the PID file exists but is empty, since the factory returns null then.
    if (event != null) {
      serializer.save(event);
    }
    Trace.traceVerbose("Pulled monitoring data from DS License Server");
  }

  @Override
  public void init() {
    Trace.traceVerbose("Initializing DSLicSrvServer...");
    DSLicSrvProbe.setPIDFilePath(parameters.get("dsLicenseServerPidFilePath"));
    // monitoring source
    s_source = SourceFactory.getLocalMachineSource(DSLicSrvEventFactory.EVT_DSLICSRV_PROCESS);
    Trace.traceVerbose("... DSLicSrvServer initialization done.");
  }
}
