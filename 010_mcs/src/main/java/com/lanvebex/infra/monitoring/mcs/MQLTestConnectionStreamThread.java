/*
 * Thread that drains a process stream line by line, logging each line as an error when it is the
 * error stream and discarding stdout lines. It stops at end of stream, on interruption or on an
 * IOException.
 */
package com.lanvebex.infra.monitoring.mcs;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MQLTestConnectionStreamThread extends Thread {
	private static final Logger logger = LoggerFactory.getLogger(MQLTestConnectionStreamThread.class);
	private BufferedReader reader;
	private boolean error;

	/**
	 * isError is unboxed, so it must not be null; it also names the thread "mql-err" or "mql-out".
	 */
	public MQLTestConnectionStreamThread(InputStream inputstream, Boolean isError, MQLTestConnectionProbe probe) {
		super(isError ? "mql-err" : "mql-out");

		this.reader = new BufferedReader(new InputStreamReader(inputstream));
		this.error = isError;
	}

	public void run() {
		String result = "";

		try {
			// Interruption is checked only between lines, so a blocked readLine is not cut short
			// by it.
			while(!isInterrupted() && (result = this.reader.readLine()) != null) {
				if (error) {
					logger.error("ERROR : " + result);
				}
			}
		} catch (IOException e) {
			// stream closed or unreadable: stop reading
		}

	}

}
