package com.lanvebex.infra.monitoring.file;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class ConcatenationUtils {

	private final static String CATINSTALLPATH = "CATInstallPath";
	// return the first entry of the CATInstallPath concatenation
	public static Path getFirstPathOfConcatenation()
	{
		Path path = null;
		String [] paths = null;
		
		// Yields null when CATInstallPath is unset; an empty value still splits into one empty
		// entry, which gives an empty path rather than null.
		String concatenation = System.getenv(CATINSTALLPATH);
		if (concatenation != null) {
			paths = concatenation.split(File.pathSeparator);
			if (paths.length > 0) {
				path = Paths.get(paths[0]);
			}
		}
		return path;
	}
	
	// return the first existing file resolving the relative path against the given concatenation of paths
	public static Path whichFile(String concatenation, Path relPath)
	{
		Path path = null;
		// A null concatenation throws NullPointerException here; entries are tried left to right
		// and the first existing match wins, or null if none.
		String [] paths = concatenation.split(File.pathSeparator);
		for(String p : paths) {
			Path absPath = Paths.get(p).resolve(relPath);
			if (Files.exists(absPath)) {
				path = absPath;
				break;
			}
		}
		return path;
	}
	
}
