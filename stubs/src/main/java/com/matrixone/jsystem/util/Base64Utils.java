/* Stand-in for the platform's system utilities (com.matrixone.jsystem.util): Base64 on the JDK. */
package com.matrixone.jsystem.util;

import java.util.Base64;

public final class Base64Utils {
	private Base64Utils() {
	}

	public static String encode(byte[] data) {
		return Base64.getEncoder().encodeToString(data);
	}

	public static byte[] decode(String data) {
		return Base64.getMimeDecoder().decode(data);
	}
}
