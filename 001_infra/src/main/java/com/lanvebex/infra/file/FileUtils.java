package com.lanvebex.infra.file;

import com.lanvebex.infra.trace.Trace;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

/**
 * Utilities to manipulate files.
 */
public final class FileUtils {
	/** Files buffer. */
	private static final int FILEREADBUF_ZS = 1024;

	/** Defeat instantiation. */
	private FileUtils(){
	}

	/**
	 * Does nothing.
	 * @param fileName
	 * @return always false.
	 * @throws FileUtilsException
	 */
	public static boolean deleteFile(final String fileName) throws FileUtilsException {
		//TODO dead code?
		return false;
	}

	/**
	 * Does nothing.
	 * @param fileName name of the file to link to
	 * @param linkName the path of the hard link
	 * @throws FileUtilsException in case of problem
	 */
	public static void createHardLink(final String fileName, final String linkName) throws FileUtilsException {
		//TODO dead code
	}

	/**
	 * @param command the command running on Windows
	 * @return always null
	 * @throws Exception never
	 */
	private static Process runCommandOnWindows(final String command) throws Exception {
		//TODO dead code
		return null;
	}

	/**
	 * Always returns null, like its Windows counterpart.
	 */
	private static Process runCommandOnUNIX(final String command) throws Exception {
		//TODO dead code
		return null;
	}

	/**
	 * Read a complete file and return its contents as a String.
	 * @param file The file we want the contents of.
	 * @return The contents of the file as a String, or what was read before an error if we encounter one.
	 */
	public static String readFileAsString(final File file){
		// Partial data read before an I/O error is still returned, so callers cannot tell a
		// truncated file from a complete one.
		StringBuffer fileData = new StringBuffer(FILEREADBUF_ZS);
		try(BufferedReader reader = new BufferedReader(new FileReader(file))){
			char[] buf = new char[FILEREADBUF_ZS];
			int numRead = 0;
			// Reads in 1024-char chunks; only the first numRead chars of the buffer are valid on
			// each pass.
			while((numRead=reader.read(buf)) != -1){
				String readData = String.valueOf(buf, 0, numRead);
				fileData.append(readData);
			}
		} catch (IOException e) {
			// The error is traced, not rethrown.
			Trace.traceException(e);
		}
		return fileData.toString();
	}	
	
}
