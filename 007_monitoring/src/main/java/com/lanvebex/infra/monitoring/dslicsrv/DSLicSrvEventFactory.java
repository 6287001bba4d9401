package com.lanvebex.infra.monitoring.dslicsrv;

import com.lanvebex.infra.monitoring.linux.LinuxProcess;
import com.lanvebex.infra.monitoring.model.Event;
import com.lanvebex.infra.monitoring.model.EventFactory;
import com.lanvebex.infra.monitoring.model.Severity;
import com.lanvebex.infra.monitoring.model.Source;
import com.lanvebex.infra.monitoring.model.Thematic;
import com.lanvebex.infra.monitoring.util.FileUtility;
import com.lanvebex.infra.trace.Trace;

/**
 * Event factory for the DS License Server probe.
 * 
 */
public class DSLicSrvEventFactory {

  /**
   * Id (name) of the monitoring event that signals the DS License Server status.
   */
  public static final String EVT_DSLICSRV_PROCESS = "serviceHealthCheck.pid";

  /**
   * @param source monitoring source the event is attached to
   * @return monitoring event that signals DS License Server status, or null if the PID file is empty
   */
  public static Event getEvent(Source source) {
    Event event = null;
    if (!DSLicSrvProbe.hasPID()) {
      // license server is shut down (or has never started)
      event = EventFactory.createEvent();
      event.setSource(source);
      // Reports the configured path, while the crash message below names DSLicSrv.pid regardless
      // of configuration.
      event.setMessage("Missing " + DSLicSrvProbe.getPIDFile().getAbsolutePath() + " file");
      event.setSeverity(Severity.CRITICAL);
      event.setThematic(Thematic.AVAILABILITY);
    } else {
      // pid file exists so check...
      String content = FileUtility.readFileAsString(DSLicSrvProbe.getPIDFile());
      // An empty or unreadable PID file yields no event at all, so the pull saves nothing rather
      // than reporting a failure.
      if (content != null && content.length() > 0) {
        // ...that the corresponding process exists
        String pid = content.trim();
        if (!LinuxProcess.existsProcess(pid)) {
          // no process: license server crashed or was killed
          event = EventFactory.createEvent();
          event.setSource(source);
          event.setMessage("PID " + pid + " found in DSLicSrv.pid, but missing directory /proc/" + pid);
          event.setSeverity(Severity.CRITICAL);
          event.setThematic(Thematic.AVAILABILITY);
        } else {
          // license server is up!
          Trace.traceVerbose("About to create event telling DS License Server is alive");
          // Throws NumberFormatException if the trimmed content is not a plain integer, even
          // though the process check above passed.
          source.setProcessId(Long.parseLong(pid));
          event = EventFactory.createEvent();
          event.setSource(source);
          event.setSeverity(Severity.INFORMATION);
          event.setThematic(Thematic.AVAILABILITY);
        }
      } // else empty file
    }   // else pid file exists
    // Null only for an empty or unreadable PID file; both other branches always create an event.
    return event;
  }
}
