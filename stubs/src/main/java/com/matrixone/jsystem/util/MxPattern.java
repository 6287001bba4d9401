/* Stand-in for the platform's system utilities (com.matrixone.jsystem.util): regular expressions on java.util.regex. */
package com.matrixone.jsystem.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class MxPattern {
	private final Pattern pattern;

	private MxPattern(Pattern pattern) {
		this.pattern = pattern;
	}

	public static MxPattern compile(String regex) {
		return new MxPattern(Pattern.compile(regex));
	}

	public Matcher matcher(CharSequence input) {
		return pattern.matcher(input);
	}
}
