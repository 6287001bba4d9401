/*
 * Checks that processes are alive without using PID files. init reads a command-line pattern, and
 * each check asks a process snapshot for the pids whose command line matches it. The inherited
 * pull turns the result into an event.
 */
package com.lanvebex.infra.monitoring.probes;

import com.lanvebex.infra.proc.ProcessesSnapshot;
import com.lanvebex.infra.trace.Trace;

public class MultiProcessProbeWithNoPIDFile
    extends ProcessProbe
{
    ProcessesSnapshot snapshot = ProcessesSnapshot.newInstance();
    String pattern;
    
    public void init()
    {
	eventName = "os.multiprocess.runs";
	pattern = parameters.get("monitoringMultiProcessPattern");
    }
    
    protected String getErrorMessage()
    {
        Trace.traceVerbose("checking processes with " + pattern + " as name");
        int[] pids = snapshot.getProcessesPidsFromCommandLine(pattern);
        // A null pid array and an empty one both count as failure; null is returned only when at
        // least one process matched.
        if(pids == null || pids.length == 0)
        {
            return("no processes matching " + pattern + " found");
        }
        return(null);
    }
}
