/*
 * Writes an Event to the verbose trace, one indented line per field under an "Event:" header.
 */
package com.lanvebex.infra.monitoring.util;

import com.lanvebex.infra.monitoring.model.Event;
import com.lanvebex.infra.trace.Trace;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * This class provides utilities to log monitoring objects, like Event objects.
 * @see com.lanvebex.infra.monitoring.model.Event
 */
public abstract class TraceBase {

    /**
     * Prints an Event object in the monitoring log.
     * @param event The event object
     */
    public static void traceEvent(Event event) {
        
        // A null event prints nothing, and a missing time, thematic, severity or message prints as
        // "not specified".
        if (event == null) return;
        Trace.traceVerbose("Event:");
        Trace.traceVerbose ("  Creation time: " + 
            (event.getCreationTime() != null ? event.getCreationTime().toString() : "not specified"));
        Trace.traceVerbose ("  Thematic: " + 
            (event.getThematic() != null ? event.getThematic().getName() : "not specified"));
        Trace.traceVerbose ("  Severity: " + 
            (event.getSeverity() != null ? event.getSeverity().getName() : "not specified"));
        Trace.traceVerbose ("  Message: " + 
            (event.getMessage() != null ? event.getMessage() : "not specified"));
        // The source has no label and prints through its own toString.
        Trace.traceVerbose (event.getSource().toString());
                
        // Each extended data element prints as key and value cast to String, in the Hashtable's
        // enumeration order, which is unspecified.
        Hashtable xes = event.getExtendedDataElements();
        if (xes.size() > 0) {
            Trace.traceVerbose("  Extended data elements:");
            Enumeration keys = xes.keys();
            while (keys.hasMoreElements()) {
                String key = (String)keys.nextElement();
                String value = (String)xes.get(key);
                Trace.traceVerbose("    " + key + ": " + value);
            }
        }
    }

}
