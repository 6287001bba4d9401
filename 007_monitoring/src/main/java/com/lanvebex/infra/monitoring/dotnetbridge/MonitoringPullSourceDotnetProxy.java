/*
 * A probe whose init and pull do nothing, so a serializer passed to pull receives nothing.
 */
package com.lanvebex.infra.monitoring.dotnetbridge;

import com.lanvebex.infra.monitoring.agent.AbstractProbe;
import com.lanvebex.infra.monitoring.probe.itf.ISerializer;

public class MonitoringPullSourceDotnetProxy extends AbstractProbe {

    @Override
    public void init() {

    }

    @Override
    public void pull(ISerializer serializer) {
    }
}
