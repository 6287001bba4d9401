/* Stand-in for the platform's system utilities (com.matrixone.jsystem.util): environment look-ups on the JDK. */
package com.matrixone.jsystem.util;

public final class Sys {
	private Sys() {
	}

	/** The environment variable, or null. */
	public static String getEnv(String name) {
		return System.getenv(name);
	}

	/** The environment variable, else the system property of the same name, or null. */
	public static String getEnvEx(String name) {
		String value = System.getenv(name);
		return value != null ? value : System.getProperty(name);
	}
}
