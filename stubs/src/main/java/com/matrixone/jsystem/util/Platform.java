/* Stand-in for the platform's system utilities (com.matrixone.jsystem.util): the runtime the code runs on. */
package com.matrixone.jsystem.util;

public final class Platform {
	public static final String JVM = "JVM";

	private Platform() {
	}

	/** This code runs on a Java virtual machine. */
	public static String getPlatform() {
		return JVM;
	}
}
