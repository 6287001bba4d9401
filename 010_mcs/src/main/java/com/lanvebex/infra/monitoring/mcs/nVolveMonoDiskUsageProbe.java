/*
 * Computes one tenant's total store size in MB by running an MQL store listing that prints one
 * "name,size" line per store and summing the sizes. Any malformed line or unparsable size makes
 * the result -1, which is also returned when the command itself fails.
 */
package com.lanvebex.infra.monitoring.mcs;

import com.lanvebex.infra.trace.Trace;

public class nVolveMonoDiskUsageProbe {
    /**
     * 
     * @param tenantConnectionId id used to connect through <code>ENOServer.getContext(tenantConnectionId)</code>
     * @return disk usage in MB of the current tenant or -1 if a problem occurred
     */
    public static long getDiskUsage(String tenantConnectionId)
    {
        Trace.traceVerbose("nVolveMonoDiskUsageProbe.getDiskUsage() called with url=" + tenantConnectionId);
        // The dump "," option makes each line "name,size", which the parser below expects.
        String cmd = "list store * select name size.mb dump \",\"";
        String result = MQLCommandUtil.run(tenantConnectionId, cmd);
        if (result != null) {
            return getDiskUsageFromMQLResult(result);
        }
        return -1;
    }
    
    /**
     * An empty or blank result gives 0. The long total takes each double through a compound
     * assignment that truncates at every step, e.g. "s1,10.7 MB" then "s2,3.6" gives 10, then 13.
     */
    public static long getDiskUsageFromMQLResult(String cmdResult)
    {
        long total = 0;
        String errMsg = null;
        if (cmdResult == null) {
            throw new IllegalArgumentException("null MQL command result => no disk usage can be computed!");
        }
            
        String[] linearray = cmdResult.split("\n");
        for (String line : linearray)
        {
            line = line.trim(); // remove wrapping spaces
            if (line.length()> 0) {
                String[] fields = line.split(",");
                // A store name containing a comma, or an empty size such as "s1,", fails this test
                // and the whole result becomes -1.
                if (fields.length != 2) {

                    total = -1;
                    errMsg = "Error: we do not have exactly 2 item separated by a comma on the following line: " + line;
                    Trace.traceError(errMsg);
                    break; // give up on parsing the result

                } else {
                    String name = fields[0];
                    String sizeStr = fields[1];
                    Trace.traceVerbose("store name: " + name + " store size string: " + sizeStr);
                    // Sizes may carry a " MB" suffix or be bare numbers; Double.parseDouble
                    // ignores surrounding whitespace in either case.
                    if (!sizeStr.endsWith(" MB")) {
                        double sizedbl = -1;
                        try {
                            sizedbl = Double.parseDouble(sizeStr);
                            total += sizedbl;
                        } catch (NumberFormatException e) {
                            total = -1;
                            errMsg = "Cannot parse store size: " + sizeStr;
                            Trace.traceException(errMsg, e);
                            break;
                        } 
                    } else {
                        String sizeWithoutUnit = sizeStr.substring(0, sizeStr.length() - " MB".length());
                        double sizedbl = -1;
                        try {
                            sizedbl = Double.parseDouble(sizeWithoutUnit);
                            total += sizedbl;
                        } catch (NumberFormatException e) {
                            total = -1;
                            errMsg = "Cannot parse store size: " + sizeWithoutUnit;
                            Trace.traceException(errMsg, e);
                            break; // give up on parsing the result
                        }
                    }
                }
            }
        }
        Trace.traceVerbose("Disk usage computed from MQL command: '" + cmdResult + "' is: " + total);
        return total;
    }
}
