package com.lanvebex.infra.file;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * Utilities to manipulate concatenation paths.
 */
public class ConcatenationUtils {
	/** Name of the environment variable holding the concatenation. */
	private static final String CATINSTALLPATH = "CATInstallPath";
	
	/**
	 * Gets the first path of the environment variable CATInstallPath.
	 * @return a {@link Path} object of the first path name of the environment variable CATInstallPath.
	 */
	public static Path getFirstPathOfConcatenation(){
		Path result = null;
		String catinstallPath = System.getenv(CATINSTALLPATH);
		if(catinstallPath != null){
			// Splitting on the platform separator, for example "a;b" on Windows yields "a" and
			// "b"; null is returned when the variable is unset.
			String[] splits = catinstallPath.split(File.pathSeparator);
			if(splits.length > 0){
				result = Paths.get(splits[0]);
			}
		}
		return result;
	}
	
	/**
	 * Computes if a file exists with respect to any of the paths of a concatenation.
	 * @param concatenation	the list of paths where to search, separated by {@link File#pathSeparator}
	 * @param path	the path required
	 * @return the path of the file with respect to any of the paths of concatenation. Null if not.
	 */
	public static Path whichFile(final String concatenation, final Path path){
		Path result = null;
		// Paths are tried in concatenation order and the first existing match wins, so earlier
		// entries shadow later ones.
		String[] splits = concatenation.split(File.pathSeparator);
		for(String split : splits){
			// If the requested path is absolute, resolve returns it unchanged, so every entry
			// tests the same file.
			Path testPath = Paths.get(split).resolve(path);
			if(Files.exists(testPath)){
				result = testPath;
				break;
			}
		}
		return result;
	}
	
}
