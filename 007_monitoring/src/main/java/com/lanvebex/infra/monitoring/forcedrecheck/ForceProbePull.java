/*
 * Runs a single probe on demand over JMX: JMXAgent registers an instance built with the shared
 * ForcePullFactory, and JMXPullProbeClient calls executeProbe remotely. Each call reads the
 * factory's current source list and pulls the first source whose name and subject, joined by a
 * dot, equal the requested ID. It answers Success or Failed, which the client turns into its exit
 * code.
 */
package com.lanvebex.infra.monitoring.forcedrecheck;

import com.lanvebex.infra.monitoring.agent.Config;
import com.lanvebex.infra.monitoring.agent.InstanceNamedSerializer;
import com.lanvebex.infra.monitoring.agent.MonitoringPullSource;
import com.lanvebex.infra.monitoring.probe.itf.IMonitoringPullSource;
import com.lanvebex.infra.monitoring.probe.itf.ISerializer;
import com.lanvebex.infra.monitoring.proxy.SerializerMonitoringPullSourceProxy;

import java.util.Iterator;
import java.util.Vector;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 
 *
 * This class is MBean for forcible recheck operation.
 *
 */
public class ForceProbePull implements ForceProbePullMBean {

  ForcePullFactory _factory = null;
  private static final Logger _logger = LoggerFactory.getLogger(ForceProbePull.class);

  public ForceProbePull(final ForcePullFactory pfactory) {

    _factory = pfactory;

  }

  /**
   * This method executes forcible recheck operation of probe.
   * 
   * @param probeID
   *          probe instance name to force recheck operation
   * 
   * @return forcible recheck operation status.
   */
  @Override
  public String executeProbe(final String probeID) {

    // If the factory holds no list yet, the first iteration below throws inside the try, and the
    // call ends as Failed.
    final Vector<IMonitoringPullSource> allSources = _factory.getSources();
    _logger.info("**********Starting forced probe check for probe instance: {}**********", probeID);
    try {

      if (_logger.isDebugEnabled()) {
        _logger.info("Active Probe Instances in ExtraSources vector::");
        Iterator<IMonitoringPullSource> itr = allSources.iterator();
        while (itr.hasNext()) {
          final IMonitoringPullSource source = itr.next();
          if (source instanceof MonitoringPullSource) {
            final MonitoringPullSource mSource = (MonitoringPullSource) source;
            _logger.debug("MonitoringPullSource: {} {} {}", mSource.getPullSourceName(),
                mSource.getSubject(), mSource.getInstanceName());
          } else {

            // Every source that is not a MonitoringPullSource is taken to be the proxy type, in
            // both loops; any other type throws at the cast, and the call ends as Failed.
            final SerializerMonitoringPullSourceProxy sSource = (SerializerMonitoringPullSourceProxy) source;
            _logger.debug("SerializerMonitoringPullSourceProxy: {} {} {}", sSource.getProbeName(),
                sSource.getSubject(), sSource.getInstanceName());
          }

        }
      }
      // Each pull writes through the agent's configured serializer, wrapped with that source's
      // subject and period.
      final ISerializer s = Config.getInstance().getSerializer();
      final Iterator<IMonitoringPullSource> itr = allSources.iterator();

      while (itr.hasNext()) {
        final IMonitoringPullSource source = itr.next();
        if (source instanceof MonitoringPullSource) {
          final MonitoringPullSource pluggedSource = (MonitoringPullSource) source;
          // The match is case-sensitive on pull source name, a dot, then subject, so
          // multiprocessnopidfile.zookeeper selects the source named multiprocessnopidfile whose
          // subject is zookeeper.
          if (probeID.equals(
              pluggedSource.getPullSourceName() + "." + pluggedSource.getSubject())) {

            _logger.info("Pulling Plugged probe with ProbeID:{} ....", pluggedSource.getInstanceName());
            pluggedSource
                .pull(new InstanceNamedSerializer(s, pluggedSource.getSubject(), pluggedSource.getPeriod()));
            _logger.info("**********Finished Force_Probe_Check Operation: Success**********");
            // Only the first match is pulled; later sources with the same ID are not.
            return "Success";
          }
        } else {
          final SerializerMonitoringPullSourceProxy unpluggedSource = (SerializerMonitoringPullSourceProxy) source;
          // Unplugged sources match on probe name rather than on pull source name.
          if (probeID.equals(
              unpluggedSource.getProbeName() + "." + unpluggedSource.getSubject())) {

            _logger.info("Pulling Unplugged probe with ProbeID:{} ...",
                unpluggedSource.getInstanceName());

            unpluggedSource.pull(
                new InstanceNamedSerializer(s, unpluggedSource.getSubject(), unpluggedSource.getPeriod()));
            _logger.info("**********Finished Force_Probe_Check Operation: Success**********");
            return "Success";
          }
        }

      }
    } catch (final Exception e) {

      // Exceptions from the lookup or from the pull itself end here, so a probe whose pull throws
      // also reports Failed.
      _logger.error("Force Recheck failed", e);

    }

    _logger.info("**********Finished Force_Probe_Check Operation: Failed**********");
    return "Failed";

  }

}
