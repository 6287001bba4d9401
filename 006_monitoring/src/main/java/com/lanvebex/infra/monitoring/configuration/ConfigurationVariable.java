package com.lanvebex.infra.monitoring.configuration;

import java.io.Serializable;

/**
 * The ConfigurationVariable class is a name/value pair of the configuration. Its value may use
 * other variables in the form $(variable_name), which ConfigurationManager.eval replaces.
 * The class supports serialization for persistence.
 */
public class ConfigurationVariable implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String name;
	/**
	 * Kept unevaluated; variables it refers to are resolved only when read.
	 */
	private final String value;

	ConfigurationVariable(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public String getUnevaluatedValue() {
		return value;
	}

	/**
	 * Evaluated on each call against the shared manager, so a later change to a referenced
	 * variable shows here.
	 */
	public String getEvaluatedValue() {
		return ConfigurationManager.getInstance().eval(value);
	}
}
