/*
 * Maps each tenant name to its integer disk usage by running "list tenant select diskusage" and
 * scanning the result. A line starting with "tenant" sets the current tenant, and a later
 * "diskusage = N" line records N for it.
 */
package com.lanvebex.infra.monitoring.mcs;

import com.lanvebex.infra.trace.Trace;

import java.util.HashMap;
import java.util.Map;

public class nVolveMultiDiskUsageProbe {
    
    static String TENANT = "tenant";
    static String USAGE = "diskusage = ";

    /**
     * Returns null when the command fails, but an empty map when it succeeds with no tenants.
     */
    public static Map<String, Long> getDiskUsage(String tenantConnectionId)
    {
        Trace.traceVerbose("launching diskusage MQLCommand on " + tenantConnectionId);
        String cmd = "list tenant select diskusage";
        String result = MQLCommandUtil.run(tenantConnectionId, cmd);
        if (result != null) {
            return getDiskUsageFromMQLResult(result);
        }
        return null;
    }

    /**
     * Example: "tenant T1\n  diskusage = 42" gives {T1=42}. Usage lines before any tenant line are
     * ignored, a repeated tenant keeps its last value, and a non-integer value such as "4.5" is
     * traced and skipped.
     */
    public static Map<String, Long> getDiskUsageFromMQLResult(String cmdResult)
    {
        Trace.traceVerbose("getting multi tenant disk usage");
        Map<String, Long> diskUsage = new HashMap<String, Long>();
        if (cmdResult == null) {
            throw new IllegalArgumentException("null MQL command result > no disk usage to compute");
        }
            
        String[] linearray = cmdResult.split("\n");
        String currentTenant = null;
        for (String line : linearray)
        {
            line = line.trim(); // remove wrapping spaces
            if (line.startsWith(TENANT)) {
                currentTenant = line.substring(TENANT.length()).trim();
            } else if (currentTenant != null && line.startsWith(USAGE)) {
                try {
                  long usage = Long.parseLong(line.substring(USAGE.length()).trim());
                  diskUsage.put(currentTenant, usage);
                } 
                catch (NumberFormatException e) {
                  Trace.traceException(e);
                }
            }
        }
        Trace.traceVerbose("Disk usage computed from MQL command: '" + cmdResult + "' is: " + diskUsage);
        return diskUsage;
    }
}
