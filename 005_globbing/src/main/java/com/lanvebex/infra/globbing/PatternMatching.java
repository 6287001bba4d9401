package com.lanvebex.infra.globbing;

public class PatternMatching {
	public static boolean matchesPattern(String str, String pattern) {
		// A trailing star adds no empty node, so the text after the last fragment is left
		// unchecked; the match is also not anchored at the start.
		String[] nodes = pattern.split("\\*");
		int curr = 0;
		int tmp = 0;
		for (int i = 0; i < nodes.length; i++) {
			// Empty nodes come from leading or doubled stars and match anything.
			if (nodes[i].equals(""))
				continue;
			else if ((tmp = str.indexOf(nodes[i], curr)) == -1)
				return false;
			else
				curr = tmp + nodes[i].length();
		}
		// Fragments are searched in order, each after the end of the previous one.
		if (curr > str.length())
			return false;
		return true;
	}
}
