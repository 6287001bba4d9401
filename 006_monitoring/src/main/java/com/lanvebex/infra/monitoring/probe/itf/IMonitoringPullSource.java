/*
 * Contract for a named monitoring source whose data is pulled into a serializer.
 */
package com.lanvebex.infra.monitoring.probe.itf;

public interface IMonitoringPullSource {
  void init();
  void pull(ISerializer aSerializer);
  String getInstanceName();
  String getSubject();
}
