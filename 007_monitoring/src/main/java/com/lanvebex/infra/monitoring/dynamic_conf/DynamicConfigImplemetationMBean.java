/*
 * Declares the management operations on keys, probe instances and variables, each reporting
 * success as a boolean; DynamicConfigImplemetation implements it.
 */
package com.lanvebex.infra.monitoring.dynamic_conf;

import com.lanvebex.infra.monitoring.configuration.ProbeInstance;

public interface DynamicConfigImplemetationMBean
{
	boolean setkey(String owner, String label, char[] value);
	boolean delkey(String owner);
	boolean setProbe(ProbeInstance probeInstance);
	boolean rmProbe(ProbeInstance probeInstance);
	boolean setVar(String key, String value);
	boolean rmVar(String key);
}
