/* Stand-in for the platform's system utilities (com.matrixone.jsystem.util): unique identifiers. */
package com.matrixone.jsystem.util;

public final class UUID {
	private UUID() {
	}

	/** A random UUID as 32 upper-case hexadecimal digits. */
	public static String getNewUUIDHEXString() {
		return java.util.UUID.randomUUID().toString().replace("-", "").toUpperCase();
	}
}
