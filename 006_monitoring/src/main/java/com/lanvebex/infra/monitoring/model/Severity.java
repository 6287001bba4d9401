package com.lanvebex.infra.monitoring.model;

import java.io.Serializable;

/**
 * The Severity class represents a severity for perfmon event.
 * The severity symbolizes a state of the event.
 *
 */
public final class Severity implements Serializable {

    // Severity's list
    public final static Severity INFORMATION = new Severity('I', "report general information");
    /**
     * Fixed instances act like an enum: equality rests on the one-letter code.
     */
    public final static Severity HARMLESS  = new Severity('H', "report an error that has no effect on the normal operation of the resource");
    public final static Severity WARNING  = new Severity('W', "report something and let the user decide if an action is needed in response to the event");
    public final static Severity MINOR  = new Severity('M', "indicate that action is needed, but the situation is not serious at this time");
    public final static Severity CRITICAL  = new Severity('C', "indicate that an immediate action is needed and the scope is broad");
    public final static Severity FATAL = new Severity('F', "report an error, for which it is too late to take remedial action");

    // internal value
    private final char oneLetter;
    private final String description;
    /**
     * Mutable and shared: deactivating a severity affects every event that uses the same constant.
     */
    private boolean active = true;

    /**
     * Constructs a Severity object. Not publically callable since the Severity class is an enumeration.
     * See {@link Severity#getSeverityList}
     * 
     * @see Severity#getSeverityList
     */
    private Severity(char oneLetter, String description) {
        this.oneLetter = oneLetter;
        this.description = description;
    }

    /**
     * Return the severity name
     * @return severity name
     */
    public String getName() {
        switch (oneLetter) {
        case 'I':
            return "Information";
        case 'H':
            return "Harmless";
        case 'W':
            return "Warning";
        case 'M':
            return "Minor";
        case 'C':
            return "Critical";
        case 'F':
            return "Fatal";
        default:
            // Unreachable for the six constants, since the constructor is private.
            return null;
        }
    }

    public String getOneLetterName() {
        return String.valueOf(oneLetter);
    }

    public String getDescription() {
        return description;
    }

    /**
     * Activates or deactivates the severity
     *
     * @param b if inactive, events of this severity can't be accessed from
     * the provider
     */
    public void setActive(boolean b) {
        active = b;
    }

    /**
     * Tests whether the severity is actually active. If not, the events of this
     * severity can't be accessed from the provider
     *
     * @return if the severity is active
     */
    public boolean isActive() {
        return active;
    }

    /**
     * Returns the complete severity list.
     *
     * @return severity list.
     */
    public static Severity[] getSeverityList(){
        Severity[] severityList = new Severity[6];
        severityList[0] = INFORMATION;
        severityList[1] = HARMLESS;
        severityList[2] = WARNING;
        severityList[3] = MINOR;
        severityList[4] = CRITICAL;
        severityList[5] = FATAL;
        return severityList;
    }

    /**
     * Returns the severity with the given name.
     * @return the severity, or null if the name is unknown.
     */
    public static Severity getSeverity(String name) {
      // Matches the display name exactly and case-sensitively, such as "Critical"; a null name
      // returns null.
      if (CRITICAL.getName().equals(name))
        return CRITICAL;
      else if (FATAL.getName().equals(name))
        return FATAL;
      else if (HARMLESS.getName().equals(name))
        return HARMLESS;
      else if (INFORMATION.getName().equals(name))
        return INFORMATION;
      else if (MINOR.getName().equals(name))
        return MINOR;
      else if (WARNING.getName().equals(name))
        return WARNING;
      else
          return null;
    }

    /**
     * Compares only the letter code, as hashCode does, so equal severities are one key in
     * hash-based collections.
     */
    public boolean equals(Object o) {
        if(!(o instanceof Severity))
          return false;
        return ((Severity) o).oneLetter == this.oneLetter;
      }

    public int hashCode() {
        return oneLetter;
      }

    public String toString() {
        return this.getName();
      }

}
