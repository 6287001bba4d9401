/*
 * Checks that the process recorded in a PID file is alive and reports the result as an
 * availability event. init reads the PID file path from the parameters. pull calls
 * getErrorMessage, maps a null result to INFORMATION and any text to FATAL with that text as the
 * message, then hands the event to the serializer. Subclasses reuse pull and override init and
 * getErrorMessage, setting the shared eventName field that names the event source.
 */
package com.lanvebex.infra.monitoring.probes;

import com.lanvebex.infra.monitoring.agent.MonitoringPullSource;
import com.lanvebex.infra.monitoring.linux.LinuxProcess;
import com.lanvebex.infra.monitoring.model.Event;
import com.lanvebex.infra.monitoring.model.EventFactory;
import com.lanvebex.infra.monitoring.model.Severity;
import com.lanvebex.infra.monitoring.model.SourceFactory;
import com.lanvebex.infra.monitoring.model.Thematic;
import com.lanvebex.infra.monitoring.probe.itf.ISerializer;
import com.lanvebex.infra.monitoring.util.FileUtility;

import java.io.File;

public class ProcessProbe
    extends MonitoringPullSource
{
    /**
     * Set together with pidFilePath; both stay null when the parameter is missing, which the check
     * reports as uninitialized.
     */
    File pidFile = null;
    String pidFilePath = null;
    String eventName;
    
    public void init()
    {
	eventName = "os.process.runs";
	pidFilePath = parameters.get("monitoringProcessPidPath");
        if(pidFilePath == null)
        {
            return;
        }
        pidFile = new File(pidFilePath);
    }
    
    /** Returns null when the process named in the PID file is alive, otherwise the reason. */
    protected String getErrorMessage()
    {
        if(pidFilePath == null)
        {
            return("uninitialized probe");
        }
        // Checked before reading, so a missing file yields its own message instead of reaching the
        // read.
        if(!pidFile.exists())
        {
            return("Missing " + pidFilePath);
        }
        String pidString = FileUtility.getFirstLine(pidFile);
        // Only the first line is read, and the length test runs before trimming; for example, a
        // first line "1234 " passes and is trimmed to "1234" for the existence check.
        if(pidString == null || pidString.length() <= 0)
        {
            return("No PID found in " + pidFilePath);
        }
        pidString = pidString.trim();
        if(LinuxProcess.existsProcess(pidString))
        {
            return(null);
        }
        return("Missing /proc/" + pidString);
    }
    
    public void pull(ISerializer serializer)
    {
	Event event = EventFactory.createEvent();
	event.setSource(SourceFactory.getLocalMachineSource(eventName));
	event.setThematic(Thematic.AVAILABILITY);
        String errorMessage = getErrorMessage();
        // Null means healthy, so no message is attached.
        if(errorMessage == null)
        {
            event.setSeverity(Severity.INFORMATION);
        }
        else
        {
            event.setMessage(errorMessage);
            event.setSeverity(Severity.FATAL);
        }
	serializer.save(event);
    }
    
    public String toString()
    {
 	return("ProcessProbe(pid=" + pidFilePath + ")");
    }
}
