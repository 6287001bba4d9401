/*
 * Runs the agent's main loop on a fixed internal tick until a shutdown marker is found or a pull
 * limit is reached. On start it writes its pid and a running status into files registered for
 * deletion at exit, initialises every pull source, and gives the ForcePullFactory an AgentTimer
 * built over the same sources. On each tick, either the timer drives the pulls and the loop only
 * checks its request count, or, once per pull period, the loop itself saves the agent health and
 * version events and pulls each source into the serializer. Stopping is signalled through
 * monitorShut.txt in the temp directory, which ServiceMain writes.
 */
package com.lanvebex.infra.monitoring.agent;

import com.lanvebex.infra.monitoring.forcedrecheck.ForcePullFactory;
import com.lanvebex.infra.monitoring.model.Event;
import com.lanvebex.infra.monitoring.probe.itf.IMonitoringPullSource;
import com.lanvebex.infra.monitoring.probe.itf.ISerializer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>
 * Agent class.
 * </p>
 * 
 * 
 */
public class Agent {

	/**
	 * <p>
	 * Constructor for Agent.
	 * </p>
	 * 
	 * @param aExtraSources
	 *            the pull sources to monitor.
	 * @param _aforcepullfactory
	 *            the factory receiving the agent timer.
	 */
	public Agent(Vector<IMonitoringPullSource> aExtraSources, ForcePullFactory _aforcepullfactory) {
		super();
		_extraSources = aExtraSources;
		forcePullfactory = _aforcepullfactory;
	}

	public static final Logger _logger = LoggerFactory.getLogger(Agent.class);

	/**
	 * The same vector is shared with the AgentTimer, and sources are pulled in vector order.
	 */
	private final Vector<IMonitoringPullSource> _extraSources;

	/**
	 * Receives the timer only once startMonitoring has built it.
	 */
	public ForcePullFactory forcePullfactory;

	/**
	 * <p>
	 * startMonitoring.
	 * </p>
	 */

	public void startMonitoring() {

		Config conf = Config.getInstance();
		File aDumpFile = conf.getStatusFile();

		if (conf.getPidPath() != null) {

			String aPidPath = conf.getPidPath();
			File aPidFile = new File(aPidPath);
			// Deletion at JVM exit lets ServiceMain's stop command treat a surviving pid file as
			// an agent that did not stop.
			aPidFile.deleteOnExit();

			if (aPidFile.exists()) {
				_logger.warn("PID file already exists at: " + aPidPath);
			}

			PrintWriter pw;
			try {
				pw = new PrintWriter(aPidFile);

				try {

					pw.print(conf.getSelfPid());
					_logger.info("PID is written path:{}", aPidFile.getAbsolutePath());

				} finally {
					pw.close();
				}
			} catch (Exception e) {
				_logger.error("Error while writing the agent's PID into pid file {}", aPidPath, e);
			}

		}

		if (aDumpFile != null) {
			// The status file holds MAStatus=Running while the loop runs and is deleted at
			// shutdown or at exit.
			aDumpFile.deleteOnExit();
			// putting MA status to running into the file with specific key..

			PrintWriter pw;
			try {
				pw = new PrintWriter(aDumpFile);

				try {

					pw.print("MAStatus=Running");

				} finally {
					pw.close();
				}
			} catch (Exception e) {
				_logger.error("Error while writing the agent's dump file {}", aDumpFile.getAbsolutePath(), e);
			}
		}

		int pullRequest = 0;
		int maxPullRequest = Config.getInstance().getMaxPullRequest();
		// try to initialize all extra sources before launching the agent's
		// loop
		for (IMonitoringPullSource lPullSource : _extraSources) {
			try {
				// A source whose init throws stays in the list and is still pulled later.
				lPullSource.init();
			} catch (Exception e) {
				_logger.error("failed to initialize probe instance, got exception:", e);
			}
		}

		boolean shuttingdown = false;
		// Ticks per pull, by integer division: a 60 s pull period with a 10 s tick gives 6, and 25
		// with 10 gives 2, so pulls then happen every 20 s.
		int monitoringPeriodInInternalPeriod = conf.getPullPeriod() / conf.internalPeriod;
		// Starts at -1, so the first increment makes it 0 and the first pull happens on the very
		// first tick. It then counts 1 to 5 and wraps to 0 on reaching 6 in the example above;
		// with a ratio of 0 or 1 it is 0 on every tick.
		int monitoringPeriodInternal = -1;

		_logger.trace("monitoring frequency: every " + monitoringPeriodInInternalPeriod + " internal ticks");

		ISerializer messageQueue = Config.getInstance().getSerializer();

		AgentTimer timer = new AgentTimer(messageQueue, null, _extraSources);

		forcePullfactory.setTimer(timer);

		while (!shuttingdown) {
			++monitoringPeriodInternal;
			if (monitoringPeriodInternal > 0) {
				if (monitoringPeriodInternal >= monitoringPeriodInInternalPeriod) {
					monitoringPeriodInternal = 0;
				}
			}
			if (_logger.isTraceEnabled()) {
				_logger.trace("### Internal tick: " + monitoringPeriodInternal);
				_logger.trace("### Count request: " + pullRequest);
			}

			// When the timer is enabled it does the pulling, and the loop only asks whether the
			// timer has served maxPullRequest requests.
			if (AgentTimer.enabled()) {
				shuttingdown |= timer.requestNumberReached(maxPullRequest);
			} else {
				if (monitoringPeriodInternal == 0) {

					Event healthEvent = AgentEventFactory.getHealthEvent();
					Event versionEvent = AgentEventFactory.getVersionEvent();
					List<Event> agentEvents = new ArrayList<Event>();
					agentEvents.add(healthEvent);
					if (versionEvent != null) {
						agentEvents.add(versionEvent);
					}
					// Health and version events are saved before the probes are pulled, once per
					// pull period.
					Config.getInstance().getSerializer().save(agentEvents);

					// Probes
					for (IMonitoringPullSource sensor : _extraSources) {
						_logger.debug("Why to pull: {}", sensor.getInstanceName());
						sensor.pull(messageQueue);
					}

					pullRequest++;

					// -1 means no limit; otherwise the loop stops only when the count equals
					// maxPullRequest exactly.
					if (maxPullRequest == -1) {
						// no max asked, loop forever
					} else {
						if (pullRequest == maxPullRequest) {
							_logger.trace("Reached maximum number of pull requests: {}", maxPullRequest);
							shuttingdown = true;
						}
					}
				}
			}

			// This check runs on every tick, including right after a pull. continue skips the
			// normal wait, and the loop condition then ends the loop.
			if (shutdownCondition(conf)) {
				shuttingdown = true;
				timer.cancel();
				conf.stopSerializerNow();
				// wait one wait period of time, to let serializer
				// finish storing items in queues
				try {
					synchronized (this) {
						// internalPeriod is in seconds, and wait takes milliseconds.
						wait(conf.internalPeriod * 1000);
					}
				} catch (InterruptedException ie) {
					_logger.warn("Got an interrupted exception", ie);
				}
				if (aDumpFile != null && aDumpFile.exists()) {
					aDumpFile.delete();
				}
				continue;
			}
			try {
				// waiting during one period...
				_logger.trace("Agent starts waiting for " + conf.internalPeriod * 1000 + " seconds");
				synchronized (this) {
					wait(conf.internalPeriod * 1000);
				}
			} catch (InterruptedException ie) {
				_logger.warn("Got an interrupted exception", ie);
			}

		} // This is the end of the Loop
		// Also when the pull request limit ends the loop: no pull after it, and no status file left.
		timer.cancel();
		if (aDumpFile != null && aDumpFile.exists()) {
			aDumpFile.delete();
		}

	}

	/**
	 * Returns true once a monitorShut.txt in java.io.tmpdir has been read: its first trimmed line
	 * is the shutdown status ("ok" for an empty file), and an optional second line is the mode
	 * message. The file is deleted whether or not the read succeeded, so after an IOException
	 * false is returned and that request is not seen again.
	 */
	private boolean shutdownCondition(Config conf) {
		boolean ret = false;
		String tmpdir = System.getProperty("java.io.tmpdir");
		if (tmpdir != null) {
			_logger.trace("Checking if there is a shutdown file in directory: " + tmpdir);
			File shutFile = new File(tmpdir, "monitorShut.txt");
			if (shutFile.exists()) {
				_logger.info("Found shutdown file at: " + shutFile.getAbsolutePath());
				BufferedReader br = null;
				String status = null;
				try {
					br = new BufferedReader(new FileReader(shutFile));
					String line = br.readLine();
					if (line == null) {
						status = "ok";
					} else {
						status = line.trim();
					}
					conf.setShutdownStatus(status);
					line = br.readLine();
					if (line != null) {
						conf.setModeMessage(line.trim());
					}
					ret = true;
				} catch (IOException e) {
					_logger.error("cautch exception while reading shutdown file", e);
				} finally {
					if (br != null) {
						try {
							br.close();
						} catch (IOException e) {
							_logger.error("caught exception while closing shutdown file", e);
						}
					}
				}
				boolean deleted = shutFile.delete();
				if (!deleted) {
					_logger.error("Failed to delete shutdown file at path: " + shutFile.getAbsolutePath());
				} else {
					_logger.info("Removed shutdown file at path: " + shutFile.getAbsolutePath());
				}
			}
		}
		return ret;
	}
}
