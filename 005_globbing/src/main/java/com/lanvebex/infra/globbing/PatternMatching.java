package com.lanvebex.infra.globbing;

public class PatternMatching {
	public static boolean matchesPattern(String str, String pattern) {
		// The text before the first star must start the string and the text after the last star
		// must end it; the fragments between are searched in order, each after the end of the
		// previous one. Empty fragments come from leading, trailing or doubled stars.
		String[] nodes = pattern.split("\\*", -1);
		if (nodes.length == 1)
			return str.equals(pattern);
		if (!str.startsWith(nodes[0]))
			return false;
		int curr = nodes[0].length();
		int fragmentIndex = 0;
		for (int i = 1; i < nodes.length - 1; i++) {
			if (nodes[i].equals(""))
				continue;
			else if ((fragmentIndex = str.indexOf(nodes[i], curr)) == -1)
				return false;
			else
				curr = fragmentIndex + nodes[i].length();
		}
		String last = nodes[nodes.length - 1];
		return str.length() - last.length() >= curr && str.endsWith(last);
	}
}
