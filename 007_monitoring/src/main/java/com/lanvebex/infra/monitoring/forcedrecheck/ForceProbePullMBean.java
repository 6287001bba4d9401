package com.lanvebex.infra.monitoring.forcedrecheck;

/**
 *
 * MBean interface to execute the probes on-demand.
 *
 */
public interface ForceProbePullMBean {

  /**
   * This method executes forcible recheck operation of probe.
   * 
   * @param probeID  probe instance name to force recheck operation
   * 
   * @return forcible recheck operation status.
   */
  public String executeProbe(String probeID);

}
