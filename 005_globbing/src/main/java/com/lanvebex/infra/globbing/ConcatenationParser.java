/*
 * Expands a path list into candidate files. parse splits the list on the path separator and pairs
 * each entry with every subdirectory added so far. It then appends the filename and passes the
 * results to SpecialFilePath.interprete to expand wildcards. parseFiles wraps those results as
 * File objects. A subdirectory only takes effect if it is added before parse.
 */
package com.lanvebex.infra.globbing;

import java.io.File;
import java.util.Vector;

public class ConcatenationParser {
	static String separator = File.pathSeparator;
	protected Vector<String> subdirs = null;

	public void addSubdir(String subdir) {
		if (subdirs == null)
			subdirs = new Vector<String>();
		subdirs.add(subdir);
	}

	public String[] parse(String path, String filename) {
		String[] dirs = path.split(separator);
		int nb = 0;
		if (subdirs != null && (nb = subdirs.size()) > 0) {
			// Subdirectories form the outer loop, so dirs a,b with subdirs x,y give a/x, b/x, a/y,
			// b/y before the filename is added.
			String[] ndirs = new String[dirs.length * nb];
			int idx = 0;
			for (String subdir : subdirs)
				for (int i = 0; i < dirs.length; i++)
					ndirs[idx++] = dirs[i] + File.separatorChar + subdir;
			dirs = ndirs;
		}
		for (int i = 0; i < dirs.length; i++)
			dirs[i] = dirs[i] + File.separatorChar + filename;
		return SpecialFilePath.interprete(dirs);
	}

	public File[] parseFiles(String path, String filename) {
		String[] entries = parse(path, filename);
		File[] ret = new File[entries.length];
		int idx = 0;
		for (String entry : entries)
			ret[idx++] = new File(entry);
		return ret;
	}

}
