/*
 * Fixes the filename pattern at construction and registers each given subdirectory under every
 * listed platform directory. As a result, parse(path) searches platform/subdir below each path
 * entry for that pattern.
 */
package com.lanvebex.infra.globbing;

import java.io.File;

public class RunTimeViewConcatenationParser extends ConcatenationParser {
	String pattern;

	public RunTimeViewConcatenationParser(String pattern, String... subdirs) {
		this.pattern = pattern;
		String[] platforms = { "linux_a", "linux_a64", "linux_b64", "intel_a", "win_b64", "aix_a", "aix_a64" };
		for (String subdir : subdirs)
			for (String platform : platforms)
				addSubdir(platform + File.separator + subdir);
	}

	public String[] parse(String path) {
		return parse(path, pattern);
	}

	public File[] parseFiles(String path) {
		return parseFiles(path, pattern);
	}
}
