package com.lanvebex.infra.monitoring.proxy;

import com.lanvebex.infra.monitoring.model.Event;
import com.lanvebex.infra.monitoring.probe.itf.ISerializer;

import java.io.BufferedReader;
import java.io.EOFException;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

/**
 * Waits for timeout milliseconds for a probe process to be terminated. 
 * Then reads the specified resultsPath and sends its events to the standard ISerializer. 
 * Also counts the events read.
 */
public class UnpluggedProbeWaiter extends Thread {
	final Process process;
	final long timeout;
	final Path resultsPath;
	final ISerializer serializer;
	int nbEvents = 0;
	int nbKOEvents = 0;

	public UnpluggedProbeWaiter(Process process, long timeout, Path resultsPath, ISerializer serializer)
	{
		this.process = process;
		this.timeout = timeout;
		this.resultsPath = resultsPath;
		this.serializer = serializer;
	}

	@Override
	public void run() 
	{
		MonitoringPullSourceUnplugger.logger.debug("waiting {} seconds for the end of the unplugged probe process associated to file {} ...", timeout/1000, 
				resultsPath.toString() );
		try
		{
			// Waits at most timeout ms. After that, the file is read even if the process is still
			// running, so its results may be partial. A launch that failed left no process.
			if (process != null)
				process.waitFor(timeout, TimeUnit.MILLISECONDS);
		} catch (InterruptedException e) 
		{

		}
		MonitoringPullSourceUnplugger.logger.debug("... unplugged probe process associated to file {} has ended", 
				resultsPath.toString() );
        
        
		/*
		 * Save events from file to storage
		 */
		if (Files.exists(resultsPath))
		{
			// Each line must hold one JSON Event. Lines that do not parse are skipped and are not
			// counted in nbEvents.
			try (BufferedReader br = new BufferedReader(java.nio.file.Files.newBufferedReader(resultsPath)))
			{
				String line = null;
				while ((line = br.readLine()) != null) 
				{
					Event e = SimpleEventStringSerDe.stringToEvent(line);
					if (e != null)
					{
						serializer.save(e);
						nbEvents++;
					}
				}
			}
			catch (EOFException e)
			{
				MonitoringPullSourceUnplugger.logger.trace ("Done reading results from unplugged probe from file {}",resultsPath.toString());
			}
			catch (IOException e)
			{
				MonitoringPullSourceUnplugger.logger.error ("failed to read results from from unplugged probe from file {}",resultsPath.toString(),e);
			}
		}
		else
		{
			MonitoringPullSourceUnplugger.logger.error("Got no events from unplugged probe, file {} doesn't exist",resultsPath.toString());
		}
		
		if (nbEvents == 0)
		{
			String msg = "Got 0 events from probe file: " + resultsPath.toString();
			UnpluggedProbesStats.addNoEventsMessage(msg);
			MonitoringPullSourceUnplugger.logger.warn(msg);
		}
		// Nothing in this class increments nbKOEvents, so this branch only runs if another class
		// in the package sets it.
		if (nbKOEvents > 0)
		{
			String msg = "Got " + nbKOEvents + " KO events from probe file: " + resultsPath.toString();
			// KO reports go through addNoEventsMessage too, so they also raise the no-events
			// counter.
			UnpluggedProbesStats.addNoEventsMessage(msg);
			MonitoringPullSourceUnplugger.logger.warn(msg);
		}
	}
}
