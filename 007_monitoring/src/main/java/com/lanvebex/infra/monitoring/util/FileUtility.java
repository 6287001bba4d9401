package com.lanvebex.infra.monitoring.util;

import com.lanvebex.infra.trace.Trace;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

public class FileUtility {
	private final static int BUFFER_SIZE = 1024;

	/**
	 * @return the file path of the jar or class folder that holds the class, decoded from its URL
	 *         (an install folder whose name holds a space is %20 there; a '+' stays a '+')
	 */
	public static String getCodeSourcePath(Class<?> _ip_Class) {
		return URLDecoder.decode(_ip_Class.getProtectionDomain().getCodeSource().getLocation().getPath().replace("+", "%2B"), StandardCharsets.UTF_8);
	}

	/**
	 * 
	 * @param _ip_File
	 *            the file where to read
	 * @return String : the first line of the passed in file
	 */
	public static String getFirstLine(File _ip_File) {
	    
	    // Test param
	    if (_ip_File == null) {
	        throw new IllegalArgumentException("file can't be null");
	    }
	    
	    // Stays null for an empty file, so callers must handle a null return.
	    String _lo_firstLine = null;
	    
	    try (Scanner _lo_Scanner = new Scanner(_ip_File)) {
            if (_lo_Scanner.hasNextLine()) {
                _lo_firstLine = _lo_Scanner.nextLine();
            }
        } catch (FileNotFoundException ex) {
            // A missing file is reported as an IllegalArgumentException, like a null argument.
            throw new IllegalArgumentException("file " + _ip_File.getAbsolutePath() + " not found");
        }

		return _lo_firstLine;
	}
	
	/**
	 * Read a file from a file name
	 * @param _ip_FileName the file to read
	 * @return String the file content
	 */
	public static String readFileAsString(File _ip_FileName){ 
		// The read failure is only traced, so an unreadable file yields the text read so far,
		// possibly "", never an exception.
		StringBuilder contents = new StringBuilder(BUFFER_SIZE);
		BufferedReader reader = null;

		try {
			reader = new BufferedReader(new FileReader(_ip_FileName));
			char[] buffer = new char[BUFFER_SIZE];
			int numRead = 0;
			// read returns -1 only at end of stream; numRead may be less than the buffer size,
			// hence the bounded valueOf.
			while ((numRead = reader.read(buffer)) != -1) {
				String readData = String.valueOf(buffer, 0, numRead);
				contents.append(readData);
			}

		} catch (IOException e) {
			Trace.traceException(e);
		} finally {
			try {
				if (reader != null) {
					reader.close();
				}
			} catch (IOException e) {
				Trace.traceException(e);
			}
		}

		return contents.toString();
	}
	
	/**
	 * Convert an InputStream to a String
	 * @param inputStream the stream to convert
	 * @return String content of the stream
	 */
	public static String convertStreamToString(InputStream inputStream) {
	    Scanner scanner = null;
	    try {
            // The "\A" delimiter matches only at input start, so next() returns the whole stream
            // as one token.
            scanner = new Scanner(inputStream).useDelimiter("\\A");
            // An empty stream gives "" instead of throwing NoSuchElementException.
            return scanner.hasNext() ? scanner.next() : "";
        } finally {
            if (scanner != null) {
                // Closing the scanner also closes the caller's stream.
                scanner.close();
            }
        }
	}
}
