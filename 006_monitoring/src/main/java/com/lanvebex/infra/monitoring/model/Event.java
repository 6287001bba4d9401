package com.lanvebex.infra.monitoring.model;

import java.io.Serializable;
import java.text.Normalizer;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Measures are kept as strings keyed by name, so each typed getter parses the stored text back and
 * falls back to 0 or false.
 */
public class Event implements Serializable, EventMBean
{
    private static final long serialVersionUID = 728114121244387478L;

    public enum Status {
        /**
         * Nominal (informational) event.
         */
        OK,
        /**
         * Anomaly / error event.
         */
        KO
    }

    /*
     * The function the event belongs to.
     */
    protected Thematic thematic = Thematic.USAGE;
    /*
     * The event's message. (max 128 chars)
     */
    protected String message;
    /*
     * The event severity.
     */
    protected Severity severity = Severity.INFORMATION;
    /*
     * Creation time
     */
    protected Date creationTime;
    /*
     * Information about the source of the event.
     */
    protected Source source;
    /*
     * Target of the event.
     */
    private Target target;
    /*
     * The measurements attached to the event.
     */
    private Map<String, String> extendedDataElements = new HashMap<String, String>();

    /*
     * The (optional) event ID
     */
    private String id = null;

    public void setID(String id) {
        this.id = id;
    }

    @Override public String getID() {
        return id;
    }

    /*
     * Max length of message
     */
    private static final int MAX_MESSAGE_LENGTH = 128;
    
    /*
     * Max number of measures per event
     */
    private static final int MAX_ATTRIBUTES_COUNT = 50;
    
    private static final String ERR_MEASURE_NAME_NULL="measure name can't be null";

    private static final String NOT_SPECIFIED = "not specified";
    
    /**
     * constructor
     */
    Event()
    {
        // Defaults to the instant of construction; setCreationTime overrides it.
        creationTime = new Date(System.currentTimeMillis());
    }

    // Functions
    // --------------------------------------------------------------------------------------------

    /**
     * set the function for that event.
     *
     * @param thematic the function
     */
    public final void setThematic(Thematic thematic)
    {
        this.thematic = thematic;
    }

    /**
     * get the function of the event.
     *
     * @return the function
     */
    @Override
    public final Thematic getThematic() {
        return thematic;
    }

    /**
     * Set the message describing the event. The message is truncated to 128 characters and only
     * printable ASCII characters of its decomposed form are kept.
     *
     * @param message
     *      the message
     */
    public final void setMessage(String message)
    {
        // Truncation happens before normalization, so the stored message can still end up shorter
        // than 128 characters once non-ASCII characters are dropped.
        if ((message != null) && (message.length() > Event.MAX_MESSAGE_LENGTH)) {
            message = message.substring(0, Event.MAX_MESSAGE_LENGTH);
        }
        if (message != null) {
            char[] asciiChars = new char[message.length()];
            // NFD splits accented letters into a base letter plus combining marks, so for example
            // "é" keeps its "e" and the mark is filtered out below.
            String normalized = Normalizer.normalize(message, Normalizer.Form.NFD);
            int jj = 0;
            for (int ii = 0, iMax = normalized.length(); ii < iMax; ++ii) {
                char c = normalized.charAt(ii);
                // Characters from 32 to 127 inclusive are kept, so control characters and all
                // non-ASCII are dropped.
                if (32 <= c && c <= 127) {
                    asciiChars[jj++] = c;
                }
            }
            message = new String(asciiChars, 0, jj);
        }
        this.message = message;
    }

    /**
     * Get the event's message.
     *
     * @return the message
     */
    @Override
    public final String getMessage()
    {
        return message;
    }

    /**
     * Set the event severity. By default the severity is an information.
     *
     * @param severity
     *      the severity
     * @deprecated do not use severity anymore, use {@link #setStatus(Status)} instead
     */
    @Deprecated
    public final void setSeverity(Severity severity)
    {
        // A null severity leaves severity null while still recording status OK, because the else
        // branch does not reset severity.
        this.severity = severity;
        if (severity != null && !severity.equals(Severity.INFORMATION)) {
            // internalSetStatus forces severity to CRITICAL, so the caller's value is assigned
            // again afterwards to keep it.
            internalSetStatus(Status.KO);
            this.severity = severity;
        } else {
            internalSetStatus(Status.OK);
        }

    }

    /**
     * Get the event's severity.
     *
     * @return the severity
     * @deprecated do not use severity anymore, use {@link #getStatus()} instead
     */
    @Deprecated
    @Override
    public final Severity getSeverity()
    {
        return severity;
    }

    /**
     * Set the event's creation date. By default the creation date is the time when the event was
     * created.
     *
     * @param value
     *      the creation time
     */
    public final void setCreationTime(java.util.Date value)
    {
        // make a copy of the creation date
        creationTime = new Date(value.getTime());
    }

    /**
     * Get the creation time of the event.
     *
     * @return the creation time
     */
    @Override
    public final Date getCreationTime()
    {
        // make a copy of the creation date
        return new Date(creationTime.getTime());
    }

    /**
     * Set the informations describing the source (origin) of the event.
     *
     * @param source
     *      informations about the event's source
     */
    public final void setSource(Source source)
    {
        this.source = source;
    }

    /**
     * Get the source of the event.
     *
     * @return the source
     */
    @Override
    public final Source  getSource() {
        if (source == null) {
            source = new Source();
        }
        return source;
    }

    public final void setTarget(Target target) {
        this.target = target;
    }

    public final Target getTarget() {
        return target;
    }

    /**
     * Throws IllegalArgumentException for a null name rather than answering false.
     */
    public boolean hasMeasure(String measureName) {
        if (measureName == null) {
            throw new IllegalArgumentException(ERR_MEASURE_NAME_NULL);
        }

        return (extendedDataElements.containsKey(measureName));
    }

    /**
     * Adds a data element to the event.
     *
     * @deprecated Use addBooleanMeasure, addIntMeasure,... to specify the type of each measure 
     * @param key
     *      measure name
     * @param value
     *      measure string representation
     */
    @Deprecated
    public final void addExtendedDataElement(String key, String value)
    {
        validateMeasureName(key);
        // Keys are validated first, so a null key throws before this test; a null value is
        // silently ignored.
        if ((key != null) && (value != null)) {
            extendedDataElements.put(key, value);
        }
    }

    /**
     * Adds a boolean measure to the event.
     *
     * @param measureName
     *      measure name
     * @param measureValue
     *      measure value
     */
    public final void addBooleanMeasure(String measureName, boolean measureValue) {
        validateMeasureName(measureName);
        // Booleans are stored as "1" or "0"; getBooleanMeasure treats only "1" as true.
        String theVal=measureValue?"1":"0";
        extendedDataElements.put(measureName, theVal);
    }

    /**
     * Adds a status measure to the event.
     *
     * @deprecated Use {@link #setStatus}
     * @param ok
     *      the event status
     * @see #setStatus
     * @see #getStatus
     * @see #removeMeasure
     */
    @Deprecated
    public final void addStatus(boolean ok) {
        if (ok) {
            setStatus(Status.OK);
        } else {
            setStatus(Status.KO);
        }
    }

    /**
     * Status is kept as the "status" measure and also drives severity: OK gives INFORMATION, KO
     * gives CRITICAL.
     */
    public final void internalSetStatus(Status status) {
        if (status == null) {
            throw new NullPointerException("status is null");
        }
        boolean ok = false;
        if (status == Status.OK) {
            ok = true;
            severity = Severity.INFORMATION;
        } else {
            severity = Severity.CRITICAL;
        }
        // the status measure is "0" for OK and "1" for KO
        String theVal=ok?"0":"1";
        // The "status" name bypasses validateMeasureName, so it is not counted against the measure
        // limit.
        extendedDataElements.put("status", theVal);
    }

    /**
     * Sets the event status measure.
     *
     * @param status
     *      the event status
     * @see #getStatus
     * @see #removeMeasure
     */
    public final void setStatus(Status status) {
        internalSetStatus(status);
    }

    /**
     * Retrieves the event status. The default is Status.OK.
     *
     * @return the event status, Status.OK if there is no status specified.
     * @see #setStatus
     * @see #removeMeasure
     */
    public final Status getStatus() {
        String theVal = extendedDataElements.get("status");
        // A missing "status" counts as OK, and any value other than "0" counts as KO.
        boolean ok = (theVal==null)||theVal.equals("0");
        return ok?Status.OK:Status.KO;
    }

    /**
     * Adds an int measure to the event
     *
     * @param measureName
     *      measure name
     * @param measureValue
     *      measure value
     */
    public final void addIntMeasure(String measureName, int measureValue) {
        validateMeasureName(measureName);
        extendedDataElements.put(measureName, String.valueOf(measureValue));
    }

    /**
     * Adds a long measure to the event
     *
     * @param measureName
     *      measure name
     * @param measureValue
     *      measure value
     */
    public final void addLongMeasure(String measureName, long measureValue) {
        validateMeasureName(measureName);
        extendedDataElements.put(measureName, String.valueOf(measureValue));
    }

    /**
     * Adds to the event a measure telling how long the task has taken. This measure's name is
     * always "elapsed".
     *
     * @param measureValue
     *      how long the task has taken (ms)
     * @throws IllegalArgumentException
     *      if elapsed time is negative
     */
    public final void addElapsedMeasure(long measureValue) {
        if (measureValue < 0) {
            throw new IllegalArgumentException("duration can't be negative");
        }
        // "elapsed" is written without validateMeasureName, so it escapes the measure count check.
        extendedDataElements.put("elapsed", String.valueOf(measureValue));
    }

    /**
     * Adds a double measure to the event. if isNan(measureValue) || isInfinite(measureValue), or
     * if the value is out of the float range, does nothing
     *
     * @param measureName
     *      measure name
     * @param measureValue
     *      measure value
     */
    public final void addDoubleMeasure(String measureName, double measureValue) {
        validateMeasureName(measureName);
        // Values outside the float range are dropped so that the stored text can also be read back
        // with getFloatMeasure.
        if (Double.isInfinite(measureValue) || Double.isNaN(measureValue)
                || measureValue > Float.MAX_VALUE || measureValue < -Float.MAX_VALUE) {
            return;
        }
        extendedDataElements.put(measureName, String.valueOf(measureValue));
    }

    /**
     * Adds a float measure to the event. if isNan(measureValue) || isInfinite(measureValue), does
     * nothing
     *
     * @param measureName
     *      measure name
     * @param measureValue
     *      measure value
     */
    @Deprecated
    public final void addFloatMeasure(String measureName, float measureValue) {
        validateMeasureName(measureName);
        if (Float.isInfinite(measureValue) || Float.isNaN(measureValue)) {
            return;
        }
        extendedDataElements.put(measureName, String.valueOf(measureValue));
    }

    /**
     * Get a boolean measure. The measure is true only if its stored value is "1".
     *
     * @param measureName
     *      measure name
     * @return the measure or {@code false} if the measure isn't present
     * @throws IllegalArgumentException
     *      is measure name is null
     */
    public final boolean getBooleanMeasure(String measureName) {
        boolean measureValue = false;

        if (measureName == null) {
            throw new IllegalArgumentException(ERR_MEASURE_NAME_NULL);
        }

        String theStrVal = extendedDataElements.get(measureName);
        if (theStrVal != null) {
            if (theStrVal.equals("1")) {
                measureValue = true;
            }
        }
        return measureValue;
    }

    /**
     * Get an int measure.
     *
     * @param measureName
     *      measure name
     * @return the measure or 0 if the measure isn't present or isn't an int
     * @throws IllegalArgumentException
     *      if measure name is null
     */
    public final int getIntMeasure(String measureName)
    {
        int measureValue = 0;

        if (measureName == null) {
            throw new IllegalArgumentException(ERR_MEASURE_NAME_NULL);
        }

        String theStrVal = extendedDataElements.get(measureName);
        if (theStrVal != null) {
            try {
                // Values stored by other typed adders, such as "1.5" or a long beyond int range,
                // fail to parse and give 0.
                measureValue = Integer.parseInt(theStrVal);

            } catch (NumberFormatException e) {

                measureValue = 0;
            }
        }
        return measureValue;
    }

    /**
     * Get a long measure.
     *
     * @param measureName
     *      measure name
     * @return the measure or 0 if the measure isn't present
     * @throws IllegalArgumentException
     *      is measure name is null
     */
    public final long getLongMeasure(String measureName)
    {
        long measureValue = 0;

        if (measureName == null) {
            throw new IllegalArgumentException(ERR_MEASURE_NAME_NULL);
        }

        String theStrVal = extendedDataElements.get(measureName);
        if (theStrVal != null) {
            try {
                measureValue = Long.parseLong(theStrVal);

            } catch (NumberFormatException e) {

                measureValue = 0;
            }
        }
        return measureValue;
    }

    /**
     * Get a double measure.
     *
     * @param measureName
     *      measure name
     * @return the measure or 0 if the measure isn't present
     * @throws IllegalArgumentException
     *      is measure name is null
     */
    public final double getDoubleMeasure(String measureName)
    {
        double measureValue = 0;

        if (measureName == null) {
            throw new IllegalArgumentException(ERR_MEASURE_NAME_NULL);
        }

        String theStrVal = extendedDataElements.get(measureName);
        if (theStrVal != null) {
            try {
                measureValue = Double.parseDouble(theStrVal);

            } catch (NumberFormatException e) {

                measureValue = 0;
            }
        }
        return measureValue;
    }

    /**
     * Get a float measure.
     *
     * @param measureName
     *      measure name
     * @return the measure or 0 if the measure isn't present
     * @throws IllegalArgumentException
     *      is measure name is null
     */
    public final float getFloatMeasure(String measureName)
    {
        float measureValue = 0;

        if (measureName == null) {
            throw new IllegalArgumentException(ERR_MEASURE_NAME_NULL);
        }

        String theStrVal = extendedDataElements.get(measureName);
        if (theStrVal != null) {
            try {
                measureValue = Float.parseFloat(theStrVal);

            } catch (NumberFormatException e) {

                measureValue = 0;
            }
        }
        return measureValue;
    }

    /**
     * Removes the specified measure. Does nothing if the named measure doesn't exist.
     *
     * @param measureName
     *      the measure to remove. May not be null.
     */
    public final void removeMeasure(String measureName) {
        if (measureName == null) {
            throw new IllegalArgumentException(ERR_MEASURE_NAME_NULL);
        }

        extendedDataElements.remove(measureName);
    }

    /**
     * Gets the event's extended data.
     *
     * @return the attached data
     */
    @Override
    public final Hashtable<String, String> getExtendedDataElements()
    {
        // Returns a copy, so changes to the result do not affect the event.
        Hashtable<String, String> result = new Hashtable<String, String>(
                extendedDataElements.size());
        result.putAll(extendedDataElements);
        return result;
    }

    /**
     * Renders the event for display.
     *
     * @return a String rendering of the event
     */
    @Override
    public String toString()
    {
        StringBuilder rendering = new StringBuilder();

        rendering.append("Event:");
        rendering.append("  Creation time: " + getCreationTime().toString());
        rendering.append("  Thematic: " + ((getThematic() != null) ? getThematic().getName() : NOT_SPECIFIED));
        rendering.append("  Severity: " + ((getSeverity() != null) ? getSeverity().getName() : NOT_SPECIFIED));
        rendering.append("  Message: " + ((getMessage() != null) ? getMessage() : NOT_SPECIFIED));
        rendering.append(getSource());
        if (extendedDataElements.size() > 0) {
            rendering.append("  Extended data elements:");
            Iterator<Map.Entry<String, String>> iterator = extendedDataElements.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, String> entry = iterator.next();
                rendering.append("    " + entry.getKey() + ": " + entry.getValue());
            }
        }

        return rendering.toString();
    }

    /**
     * A usage event has a source name starting with "usage" or "3DEXPERIENCE", or a source with
     * dimensions.
     *
     * @return true is that's a usage event, false otherwise
     */
    public boolean isUsageEvent()
    {
        boolean result = false;
        final Source source = getSource();
        final String nom = source.getName();
        // A null source name is never a usage event, even when dimensions are present.
        if ((nom != null) && (nom.startsWith("usage") || source.hasDimensions()
                || nom.toUpperCase().startsWith("3DEXPERIENCE"))) {
            result = true;
        }
        return result;
    }

    private void validateMeasureName(String measureName) {
        if (measureName == null) {
            throw new IllegalArgumentException("measure name cannot be null");
        }
        // check how much attributes the current event has
        if (extendedDataElements.size() >= MAX_ATTRIBUTES_COUNT) {
            throw new IllegalArgumentException(
                    "Reached maximum number of attributes per event (" + MAX_ATTRIBUTES_COUNT + ") when adding measure "
                            + measureName + " !");
        }
        // validate attribute format
        boolean ok = false;
        // An empty name never enters the loop, so ok stays false and it is rejected unless the
        // override is set.
        for (int ii = 0; ii < measureName.length(); ii++) {
            char chr = measureName.charAt(ii);
            if ((chr >= 'a' && chr <= 'z') || (chr >= 'A' && chr <= 'Z')) {
                ok = true;
                continue;
            }
            // Digits are allowed except at the first position; dots are allowed anywhere,
            // including first or repeated.
            if ((ii > 0 && (chr >= '0' && chr <= '9')) || (chr == '.')) {
                ok = true;
                continue;
            }
            if (ii == 0 && chr == '_') {
                ok = true;
                continue;
            }
            ok = false;
            break;
        }
        // invalid names are tolerated when PAAS_TEMPORARY_INVALID_METRICS is set
        if ((ok!=true)
                && System.getenv("PAAS_TEMPORARY_INVALID_METRICS")==null
                && System.getProperty("PAAS_TEMPORARY_INVALID_METRICS")==null) {
            throw new IllegalArgumentException("Measure name '" + measureName
                    + "' is invalid.  It must have the general form id[.id]*, where id is an alphanumerical string in camel case. It must not contain any special characters and it must not start with a digit.");
        }
    }

    /**
     * get the count of custom data of the event
     * @return count of custom data of the event
     */
    public int getMeasuresCount() {
    	return extendedDataElements.size();
    }

    /**
     * Avoid metric name overflow when exceeding collector accepted limitation, remove the offending metric
     * @param metricNameMaxLengthAllowed Maximum String Length of metric name
     * @return StringBuilder containing correcting/filtering message log
     */
    public StringBuilder stripTooLongMetrics(int metricNameMaxLengthAllowed) {
    	StringBuilder sb = new StringBuilder();
    	String source = getSource().getNameWithoutDimensions();
    	Set<String> measuresToRemove = new HashSet<>();
    	for (String measureName : this.extendedDataElements.keySet()) {
    		// The length tested includes the source name without dimensions plus a dot, e.g.
    		// source "app" and measure "cpu" gives "app.cpu", 7 characters.
    		String metricName = source + '.' + measureName;
    		if (metricName.length() > metricNameMaxLengthAllowed) {
    			sb.append("removed metric '" + metricName + "' because its length is more than " + metricNameMaxLengthAllowed + " maximum allowed. ");
    			// collected first, the map can't be modified while iterating over it
    			measuresToRemove.add(measureName);
    		}
    	}
    	for (String measureName : measuresToRemove) {
    		removeMeasure(measureName);
    	}
    	return sb;
    }
    
    /**
     * Check the metric names of the event, a measure name containing '-' is reported
     * @return StringBuilder containing validation errors or null if successful
     */
    public StringBuilder checkEventCompliance() {
    	StringBuilder sb = null;
    	for (String measureName : this.extendedDataElements.keySet()) {
    		// Only the first offending name is reported, because the loop stops at the first
    		// match; null means every name passed.
    		if (measureName.indexOf('-') > -1) {
    			sb = new StringBuilder(64);
    			sb.append("Metric ")
				.append(getSource().getName())
				.append(" is not declared in service definition")
				.append('.').append(measureName);
    			break;
    		}
    	}
    	return sb;
    }
}
