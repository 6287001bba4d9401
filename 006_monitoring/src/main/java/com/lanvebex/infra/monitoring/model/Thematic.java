/*
 * Defines four fixed event categories as shared static instances, each with a one-letter code, a
 * description and a mutable active flag. getName maps the letter to a full name, and getThematic
 * looks a category up by that full name. Because the constants are shared, setActive on one is
 * seen by every caller.
 */
package com.lanvebex.infra.monitoring.model;

import java.beans.ConstructorProperties;
import java.io.Serializable;

/**
 * The different categories of events. The 4 main ones are<br>
 * <ul>
 * <li><b>S</b>:security</li>
 * <li><b>A</b>:availability</li>
 * <li><b>P</b>:performance</li>
 * <li><b>U</b>:Usage</li>
 * </ul>
 * Use <code>getThematicList()</code> or <code>getThematic(String name)</code>
 * to get them.
 * 
 */
public final class Thematic implements Serializable {

	/**
	 * Serial Version UID
	 */
	private static final long serialVersionUID = 4644655796217709881L;

	// Default thematics
	public static final Thematic AVAILABILITY = new Thematic('A',
			"measure info such as failure (core dump, errors), health of the system");
	public static final Thematic SECURITY = new Thematic('S',
			"identify connected users, accessed documents, or any other information related to security concerns");
	public static final Thematic PERFORMANCE = new Thematic('P',
			"track events providing information about the performance of the application");
	public static final Thematic USAGE = new Thematic('U',
			"measure time spent in session, operations performed by end-users, operations/requests processed by servers");
	private final char oneLetter;
	private String description;
	/**
	 * Starts false until setActive is called.
	 */
	private boolean active;

	/**
	 * Links the constructor parameters to the getOneLetterName and getDescription properties for
	 * java.beans tools.
	 */
	@ConstructorProperties({ "oneLetterName", "description" })
	private Thematic(final char oneLetterName, final String description) {
		this.oneLetter = oneLetterName;
		this.description = description;
	}

	public String getName() {
		switch (this.oneLetter) {
		case 'S':
			return "Security";
		case 'A':
			return "Availability";
		case 'P':
			return "Performance";
		case 'U':
			return "Usage";
		default:
			// None of the four constants reaches this branch.
			return null;
		}
	}

	public String getOneLetterName() {
		return String.valueOf(this.oneLetter);
	}

	public String getDescription() {
		return this.description;
	}

	public void setActive(final boolean value) {
		this.active = value;
	}

	public boolean isActive() {
		return this.active;
	}

	/**
	 * A new array is built on each call, but its elements are the shared constants.
	 */
	public static Thematic[] getThematicList() {
		return new Thematic[] { AVAILABILITY, SECURITY, PERFORMANCE, USAGE };
	}

	/**
	 * Matching is case-sensitive on the full name: "Usage" returns USAGE, while "U", "usage" or
	 * null return null.
	 */
	public static Thematic getThematic(final String name) {
		if (AVAILABILITY.getName().equals(name)) {
			return AVAILABILITY;
		} else if (PERFORMANCE.getName().equals(name)) {
			return PERFORMANCE;
		} else if (SECURITY.getName().equals(name)) {
			return SECURITY;
		} else if (USAGE.getName().equals(name)) {
			return USAGE;
		}
		return null;
	}

	@Override
	public String toString() {
		// For example "[thematic name: Usage,active=false]".
		return "[thematic name: " + this.getName() + ",active=" + this.isActive() + "]";
	}
}
