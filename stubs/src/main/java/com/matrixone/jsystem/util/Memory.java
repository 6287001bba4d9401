/* Stand-in for the platform's system utilities (com.matrixone.jsystem.util): heap use of this JVM. */
package com.matrixone.jsystem.util;

public final class Memory {
	private Memory() {
	}

	/** Bytes of heap in use. */
	public static long getUsedMemory() {
		Runtime runtime = Runtime.getRuntime();
		return runtime.totalMemory() - runtime.freeMemory();
	}
}
