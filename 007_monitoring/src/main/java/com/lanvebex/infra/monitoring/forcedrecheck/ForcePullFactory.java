/*
 * Holds the agent's extra pull sources and its timer, so that objects built from this factory,
 * such as the MBeans that JMXAgent registers, reach the same instances.
 */
package com.lanvebex.infra.monitoring.forcedrecheck;

import com.lanvebex.infra.monitoring.agent.AgentTimer;
import com.lanvebex.infra.monitoring.agent.MonitoringPullSource;
import com.lanvebex.infra.monitoring.probe.itf.IMonitoringPullSource;

import java.util.HashMap;
import java.util.Vector;

/**
 * 
 * Factory class for force recheck pull sources
 * 
 */
public class ForcePullFactory {

  HashMap<String, MonitoringPullSource> newSourcesMap;
  HashMap<String, MonitoringPullSource> sourcesMap;
  AgentTimer timer;
  /**
   * getSources hands back this same Vector rather than a copy, so later changes made to it are
   * seen by callers.
   */
  Vector<IMonitoringPullSource> extraSources;

  public void setSources(final Vector<IMonitoringPullSource> pextraSources) {

    extraSources = pextraSources;

  }

  public Vector<IMonitoringPullSource> getSources() {

    return extraSources;

  }

  public void setTimer(final AgentTimer ptimer) {

    timer = ptimer;

  }

  public AgentTimer getTimer() {

    return timer;

  }

}
