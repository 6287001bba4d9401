package com.lanvebex.infra.monitoring.model;

import java.util.Date;
import java.util.Hashtable;

/**
 * The IEvent interface responsible for offering the methods to an event object.
 *
 */
public interface IEvent {
    /**
     * Return thematic.
     * @return thematic
     */
    public Thematic getThematic();
    
    /**
     * Return event message.
     * @return event message
     */
    public String getMessage();

    /**
     * Return severity.
     * @return severity
     */
    public Severity getSeverity();

    /**
     * Return creation time
     * @return creation time
     */
    public Date getCreationTime();

    /**
     * Return the extended data elements hashtable.
     * @return hashtable
     */
    public Hashtable getExtendedDataElements();
}
