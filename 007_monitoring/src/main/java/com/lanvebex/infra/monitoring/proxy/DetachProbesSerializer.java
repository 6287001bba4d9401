/*
 * Writes events as UTF-8 text to a file opened at construction, one line per event as produced by
 * SimpleEventStringSerDe. Write errors are logged for each event and never thrown, so one failing
 * event does not stop the rest of a batch. close flushes and closes the writer, and stopNow does
 * nothing.
 */
package com.lanvebex.infra.monitoring.proxy;

import com.lanvebex.infra.monitoring.model.Event;
import com.lanvebex.infra.monitoring.probe.itf.ISerializer;

import java.io.BufferedWriter;
import java.io.Closeable;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

public class DetachProbesSerializer implements ISerializer, Closeable {

	private BufferedWriter out;

	public DetachProbesSerializer(
			Path eventsFile) throws IOException {
		// With default options this creates the file or truncates an existing one.
		this.out = Files.newBufferedWriter(eventsFile, Charset.forName("UTF-8"));
	}

	@Override
	public void save(Event e) {
		try {

			out.write(SimpleEventStringSerDe.eventToString(e));
			out.write("\n");
		} catch (IOException e1) {
			MonitoringPullSourceUnplugger.logger.error("got error while writing event {} from detached probe",
					e.toString(), e1);
		}
	}

	@Override
	public void save(List<Event> evts) {
		for (Event e : evts) {
			try {
				out.write(SimpleEventStringSerDe.eventToString(e));
				out.write("\n");
			} catch (IOException e1) {
				MonitoringPullSourceUnplugger.logger.error(
						"got error while writing event {} from detached probe",
						e.toString(), e1);
			}
		}

	}

	@Override
	public void stopNow() {
	}

	@Override
	public void close() {
		try {
			// Saved lines sit in the buffer and may not reach the file until this flush or close.
			out.flush();
			out.close();
		} catch (IOException e) {
			MonitoringPullSourceUnplugger.logger.error(
					"got error while closing results file of detached probe", e);
		}
	}

}
