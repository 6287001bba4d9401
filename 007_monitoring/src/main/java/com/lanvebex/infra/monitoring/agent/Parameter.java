package com.lanvebex.infra.monitoring.agent;

/**
 * This class is used to build options.
 * 
 *
 */
public class Parameter {
	/**
	 * Unset fields keep Java defaults: both flags are false and defaultValue is null until a
	 * setter is called.
	 */
	private String name;
	protected String help;
	private boolean isOptional;
	private boolean isMultiple;
	private String defaultValue;

	/**
	 * Constructor
	 * 
	 * @param name name of the parameter
	 * @param help help associated with the parameter
	 */
	public Parameter(String name, String help) {
		this.name = name;
		this.help = help;
	}

	/**
	 * Get the name of the parameter.
	 * @return the name of the parameter.
	 */
	public String getName() {
		return name;
	}

	/**
	 * Get the help instructions of the parameter.
	 * @return the help instructions of the parameter.
	 */
	public String getHelp() {
		return help;
	}

	/**
	 * Set the parameter as an optional one.
	 */
	public void setOptional() {
		// The flag can only be switched from false to true. No method resets it.
		isOptional = true;
	}

	/**
	 * Does this parameter can be optionally used?
	 * @return true if parameter can be optionally used, false otherwise (by default).
	 */
	public boolean isOptional() {
		return isOptional;
	}

	/**
	 * Like setOptional, this only sets the flag to true and cannot be undone.
	 */
	public void setMultiple() {
		isMultiple = true;
	}

	public boolean isMultiple() {
		return isMultiple;
	}

	/**
	 * Sets the default value for the parameter.
	 * @param defaultValue is the parameter default value as a string;
	 */
	public void setDefaultValue(String defaultValue) {
		// Any string is accepted, including "" or null, and no check is made against isOptional.
		this.defaultValue = defaultValue;
	}

	/**
	 * the default value associated with the parameter.
	 * @return the parameter's default value.
	 */
	public String getDefaultValue() {
		return defaultValue;
	}
 
}
