/*
 * Publishes the on-demand probe pull and the dynamic configuration operations on the JVM's
 * platform MBean server. Both are given the same ForcePullFactory, so they act on the agent's live
 * sources.
 */
package com.lanvebex.infra.monitoring.forcedrecheck;

import com.lanvebex.infra.monitoring.dynamic_conf.DynamicConfigImplemetation;

import java.lang.management.ManagementFactory;

import javax.management.MBeanServer;
import javax.management.ObjectName;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *
 * JMXAgent is responsible for starting a JMX local agent to execute the probes
 * on-demand.
 *
 */
public class JMXAgent {

  private static final Logger _logger = LoggerFactory.getLogger(JMXAgent.class);

  ForcePullFactory factory;

  public JMXAgent(ForcePullFactory pfactory) {

    factory = pfactory;

  }

  /**
   * Registers the force recheck and dynamic configuration MBeans on the
   * platform MBean server.
   */
  public void invoke() {

    try {
      // The port is read from the system property only for this log line; remote access through
      // that property is set up by the JVM, not here.
      _logger.info(
          "Staring JMX server at JMX Port::" + System.getProperty("com.sun.management.jmxremote.port"));
      MBeanServer mbs = ManagementFactory.getPlatformMBeanServer();
      ObjectName name = new ObjectName(
          "com.lanvebex.infra.monitoring.forcedrecheck:type=ForceProbePull");
      ForceProbePull mbean = new ForceProbePull(factory);
      mbs.registerMBean(mbean, name);

      // This name must stay identical to the one DynamicConfiguration builds its proxy from, just
      // as the ForceProbePull name must match the one in JMXPullProbeClient.
      final ObjectName dynamicConfigName = new ObjectName(
          "com.lanvebex.infra.monitoring.dynamic_conf:type=DynamicConfigImplemetation");
      final DynamicConfigImplemetation dynamicConfig = new DynamicConfigImplemetation(factory);
      mbs.registerMBean(dynamicConfig, dynamicConfigName);

      _logger.info("JMX server is running...");
    } catch (Exception e) {
      // A failure is only logged; if the first registration throws, the second is skipped.
      _logger.error("Can not start JMX server at port "
          + System.getProperty("com.sun.management.jmxremote.port"), e);
    }
  }
}
