package com.lanvebex.infra.monitoring.probe.itf;

/**
 * This marks an object that can be used by a probe.
 */
public interface IUnpluggable
{

}
