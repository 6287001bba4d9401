/*
 * Reports whether any process matches a configured command-line pattern. The inherited pull emits
 * an os.namedprocess.runs event, with FATAL severity when no process is found.
 */
package com.lanvebex.infra.monitoring.probes;

import com.lanvebex.infra.proc.ProcessesSnapshot;

public class NamedProcessProbe
    extends ProcessProbe
{
    ProcessesSnapshot snapshot = ProcessesSnapshot.newInstance();
    /**
     * Stays null until init reads the parameter, and a null value makes every check fail as
     * uninitialized.
     */
    String pattern = null;
    
    public void init()
    {
	eventName = "os.namedprocess.runs";
	pattern = parameters.get("monitoringNamedProcessPattern");
    }
    
    protected String getErrorMessage()
    {
        if(pattern == null)
        {
            return("uninitialized probe");
        }
        String result = null;
        int[] pids = snapshot.getProcessesPidsFromCommandLine(pattern);
        if(pids.length == 0)
        {
            result = "no process found";
        }
        return(result);
    }
}
