package com.lanvebex.infra.monitoring.model;

import java.util.Date;
import java.util.Hashtable;

/**
 * Read-only view of an event; Event implements it, so any getter added here must be implemented
 * there.
 */
public interface EventMBean {
	
	/**
	 * Get the event ID.
	 * @return the ID
	 */
	public String getID();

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
     * Return the source (the machine the error comes from).
     * @return source
     */
    public Source getSource();

    /**
     * Return the extended data elements hashtable.
     * @return hashtable
     */
    public Hashtable<String, String> getExtendedDataElements();
}
