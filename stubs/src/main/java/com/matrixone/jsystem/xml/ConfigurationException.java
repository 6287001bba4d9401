/* Stand-in for the platform's XML toolkit (com.matrixone.jsystem.xml): factory configuration failure. */
package com.matrixone.jsystem.xml;

public class ConfigurationException extends Exception {
	private static final long serialVersionUID = 1L;

	public ConfigurationException(String message, Throwable cause) {
		super(message, cause);
	}
}
