/*
 * Checks that MQL can be reached by launching the mql script with "list tenant", reading its
 * output and then its error stream within a time budget, and saving a "mql.connect" event. The
 * event is OK only when output is non-empty and no error text was collected; otherwise it is KO.
 */
package com.lanvebex.infra.monitoring.mcs;

import com.lanvebex.infra.monitoring.agent.AbstractProbe;
import com.lanvebex.infra.monitoring.model.Event;
import com.lanvebex.infra.monitoring.model.EventFactory;
import com.lanvebex.infra.monitoring.probe.itf.ISerializer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MQLTestConnectionProbe extends AbstractProbe {

	private static final Logger logger = LoggerFactory.getLogger(MQLTestConnectionProbe.class);

	private String MQLfilePath;

	private long timeout;

	/**
	 * Shared between pull and getMessage: getMessage appends stderr lines here or replaces it with
	 * a timeout message.
	 */
	private String errorMsg;

	public MQLTestConnectionProbe() {
	}


	@Override
	public void init()
	{
		logger.debug("MQLTestConnectionProbe initialization");

		// pull relies on init: without it the path is null and the executable becomes
		// "nullscripts/mql", and a timeout of 0 means no line is ever read.
		MQLfilePath = "/usr/local/MatrixRMI/";
		timeout = 15000;

		logger.debug("TagsCountProbe initialized");
	}

	@Override
	public void pull(ISerializer outStackWriter)
	{
		logger.debug("MQLTestConnectionProbe starting pull");
		long startTimeMillis = System.currentTimeMillis();
		
		Event event = EventFactory.createEvent("mql.connect");

		boolean isOK = false;
		errorMsg = "";

		// Runs the script under the base path with -t -c "list tenant"; HOME is set to the scripts
		// folder for the child process.
		ProcessBuilder builder = new ProcessBuilder(MQLfilePath + "scripts/mql", "-t", "-c", "list tenant");
		Map<String, String> environment = builder.environment();
		environment.put("HOME", MQLfilePath + "scripts");    
		
		Process process = null;
		String result = "";

		try {
			process = builder.start();

			// Stdout is read to its end before stderr is read, so stderr text is only collected
			// after stdout closes or times out.
			result = getMessage(process.getInputStream(), false);

			getMessage(process.getErrorStream(), true);

			if (!result.isEmpty() && errorMsg.isEmpty()) {
				isOK = true;
				logger.info("list tenant : " + result);
			}
		}
		catch (Exception e) {
			errorMsg = e.getMessage();

			logger.error("ERROR : " + errorMsg);
			event.setMessage("ERROR : " + errorMsg);
			
			// The finally block still runs after this return, replacing the message with the
			// status text and saving a KO event.
			return;
		} finally {
			if (process != null) {
				process.destroy();
			}

			if (isOK) {
				event.setStatus(Event.Status.OK);
			}
			else {
				event.setStatus(Event.Status.KO);
			}

			String statusMsg = "Creation event isOK=[" + isOK + "] errorMsg=[" + errorMsg + "]";

			logger.info(statusMsg + " duration=[" + (System.currentTimeMillis() - startTimeMillis) + " ms]");

			event.setMessage(statusMsg);

			outStackWriter.save(event);

			logger.debug("MQLTestConnectionProbe pull done");
		}
	}

	/**
	 * Reads lines until end of stream or until the timeout has elapsed; the time is checked only
	 * between lines, since readLine blocks. Stdout lines are joined with " / ", e.g. "a" and "b"
	 * give "a / b"; stderr lines go to errorMsg and the returned string stays empty.
	 */
	public String getMessage(InputStream inputStream, boolean isError) throws IOException {

		BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));

		String line = "";

		String results = "";

		int lineCount = 0;

		long startTimeMillis = System.currentTimeMillis();

		while(System.currentTimeMillis() - startTimeMillis < this.timeout && (line = reader.readLine()) != null){

			if (isError) {
				this.errorMsg = this.errorMsg + line + "; ";
				logger.error("ERROR : " + line);
			} else {
				// get mql commands results from inputStream
				if (lineCount == 0) {
					results += line;
				} else {
					results += " / " + line;
				}

				lineCount++;
			}
		}

		if (System.currentTimeMillis() - startTimeMillis > this.timeout) {
			// Replaces any collected error text rather than appending to it.
			this.errorMsg = "Timeout (" + this.timeout + "ms) exceeded";
		}

		reader.close();

		return results;
	}

}
