/*
 * Extends the single PID-file check to many PID files. init reads a path pattern, and each check
 * expands it into concrete paths. The parent's one-file check is then reused by overwriting the
 * inherited pidFilePath and pidFile fields for each path.
 */
package com.lanvebex.infra.monitoring.probes;

import com.lanvebex.infra.globbing.SpecialFilePath;

import java.io.File;

public class MultiProcessProbe
    extends ProcessProbe
{
    /**
     * Null until init runs, and while null every check reports the probe as uninitialized.
     */
    String pidFilePathPattern = null;
    
    public void init()
    {
	eventName = "os.multiprocess.runs";
	pidFilePathPattern = parameters.get("monitoringMultiProcessPidPathPattern");
    }
    
    /** Checks every PID file matching the pattern and reports the first failure. */
    protected String getErrorMessage()
    {
        if(pidFilePathPattern == null)
        {
            return("uninitialized probe");
        }
        String pidFilePaths[] = SpecialFilePath.interprete(pidFilePathPattern);
        String result = null;
        for(String p: pidFilePaths)
        {
            // The parent check reads these inherited fields, so both must be set before calling
            // it; after the loop they hold the last path checked.
            pidFilePath = p;
            pidFile = new File(pidFilePath);
            result = super.getErrorMessage();
            if(result != null)
            {
                return(result);
            }
        }
        // Null when every path passed or the pattern matched nothing, which the inherited pull
        // reports as INFORMATION.
        return(result);
    }
}
