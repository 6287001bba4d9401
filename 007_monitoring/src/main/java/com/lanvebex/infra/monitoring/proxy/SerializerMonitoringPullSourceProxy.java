/*
 * Runs a pull source in a child process and forwards the events it writes to a serializer. pull()
 * ends the previous Init so it stops relaunching, then kills the old process. It writes the
 * source's parameters as JSON to a temp params file and deletes the old results file. It then
 * creates a new Init that launches a JVM or CLR process chosen by implementation type, and starts
 * an UnpluggedProbeWaiter that waits for that process and replays the results file into the
 * serializer. The class also keeps its own probe configuration, separate from the source's,
 * through its IProbeConfiguration getters and setters.
 */
package com.lanvebex.infra.monitoring.proxy;

import com.lanvebex.infra.monitoring.agent.MonitoringPullSource;
import com.lanvebex.infra.monitoring.dotnetbridge.MonitoringDotnetPullSourceUnplugger;
import com.lanvebex.infra.monitoring.model.Event;
import com.lanvebex.infra.monitoring.probe.itf.IMonitoringPullSource;
import com.lanvebex.infra.monitoring.probe.itf.IProbeConfiguration;
import com.lanvebex.infra.monitoring.probe.itf.ISerializer;
import com.lanvebex.infra.monitoring.util.Init;
import com.lanvebex.infra.monitoring.util.InitProcess;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.BufferedWriter;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * SerializerMonitoringPullSourceProxy
 * Represents a {@link IMonitoringPullSource} associated with an {@link ISerializer}.
 * The pull source is run in a separate process and the events it writes are forwarded to the serializer.
 */
public class SerializerMonitoringPullSourceProxy implements IMonitoringPullSource , IProbeConfiguration {
	private static final Logger logger = LoggerFactory.getLogger(SerializerMonitoringPullSourceProxy.class);
	/**
	 * Cleared each time a child is launched; readyTimedOut polls it.
	 */
	protected boolean ready;
	public static final int MAX_NO_RESPONSE = 2;
	public static final int INITIAL_NO_RESPONSE = 0;
	/**
	 * Upper bound in milliseconds on how long readyTimedOut waits.
	 */
	public static final int MAX_TIME_TILL_READY = 30000;
	
	Init initProcess;

	/**
	 * Reset to zero by serialize.
	 */
	int askForSerialization = 0;	

	/**
	 * Set by launchProcess so that killMonitoringPullSource can reach the current child.
	 */
	Process 	monitoringPullSourceProcess;
	ISerializer	serializer;
	final IMonitoringPullSource	source;
	protected String 	instanceName = null; // probe instance name
	protected String 	subject;

	/**
	 * The proxy's own parameters, filled by setParameter and copyExistingParameters. init does not
	 * write these; it writes the source's parameters instead.
	 */
	protected  Map<String,String> parameters = new HashMap<String, String>();

	public boolean readyTimedOut()
	{
		// block till ready is set or timeout ends
		int waitMs = 200;
		int waitDone = 0;
		// Polls every 200 ms for at most 30000 ms, so at most 150 sleeps. waitDone counts only
		// sleeps that completed. Returns true when ready is still false at the end.
		while (!ready && waitDone < MAX_TIME_TILL_READY)
		{
			try
			{
			Thread.sleep(waitMs);
			waitDone+=waitMs;
			} catch (InterruptedException e )
			{
				
			}
		}
		logger.debug("readyTimedOut took " + waitDone + " to get a result");
		return !ready;
	}

	boolean firstInit = true;
	private static final Gson gson = new GsonBuilder().create();
	
	public static Path getProbeInstanceParamsPath(String probeName, String instance)
	{
		// For example, probe "cpu" with instance "a" resolves to <tmpdir>/cpu-a.params.
		return Paths.get(System.getProperty("java.io.tmpdir")).resolve(probeName + "-" + instance + ".params");
	}
	public static Path getProbeInstanceResultPath(String probeName, String instance)
	{
		return Paths.get(System.getProperty("java.io.tmpdir")).resolve(probeName + "-" + instance + ".results");
	}

	public static Path getWrittenEventsPath(String probeName, String instance)
	{
		// Resolves to the same file as getProbeInstanceResultPath; pull deletes it before each
		// launch and the waiter reads it afterwards.
		return Paths.get(System.getProperty("java.io.tmpdir")).resolve(probeName + "-" + instance + ".results");
	}
	/**
	 * writes probe configuration onto temporary file
	 */
	public void init() 
	{
		// The casts here and below require the source to be both a MonitoringPullSource and an
		// IProbeConfiguration, otherwise they throw ClassCastException.
		Path pPath = getProbeInstanceParamsPath(((MonitoringPullSource)source).getName(), source.getInstanceName());
		// Write failures are only logged, so pull goes on to launch the child even if the params
		// file was not written.
		try (BufferedWriter bw = java.nio.file.Files.newBufferedWriter(pPath, Charset.forName("UTF-8")))
		{
			HashMap<String,String> references = new HashMap<String,String>();

			IProbeConfiguration probeConfig = (IProbeConfiguration)source;
			for(String paramName : probeConfig.getParametersNames())
			{
				// Null names are skipped; the file ends up holding one JSON object followed by a
				// newline.
				if(paramName != null)
					references.put(paramName, probeConfig.getParameter(paramName));
			}

			bw.write(gson.toJson(references));
			bw.write("\n");					
		} catch (IOException e) {logger.error("failed to write probe instance arguments to file {}",pPath.toString(), e); }			       		
		
	}

	public void setParameter(String key, String value) { parameters.put(key, value); }
	/**
	 * Copies each non-null name/value pair from the source into this proxy's map, overwriting
	 * existing keys. Does nothing when the source is not an IProbeConfiguration.
	 */
	public void copyExistingParameters()
	{
		// will copy Configuration from original probe, discarding null parameters
		if (! (source instanceof IProbeConfiguration))
		{
			return;
		}
		IProbeConfiguration cfg = (IProbeConfiguration)source;

		for (String name : cfg.getParametersNames())
		{
			if (name == null)
				continue;
			String value = cfg.getParameter(name);
			logger.trace("copyExistingParameters " + name + " " + value);

			if (value != null )
				setParameter (name, value);
		}

	}
	@Override
	public String getParameter(String key) {return parameters.get(key);}
	@Override
	public String[] getParametersNames() { return parameters.keySet().toArray(new String[parameters.size()]); }
	public String[] getParametersNamesString() { return parameters.keySet().toArray(new String[parameters.size()]); }


	
    /**
     * This pull Method kills the previously running source process, writes the probe parameters,
     * deletes previous results and starts the source in a new process.
     * 
     * A separate thread then waits for the process and forwards the events it wrote to the serializer.
     */
	public void pull(ISerializer serializer) 
	{

		/*
		 * kill previous running pull source, once the Init that launched it no longer relaunches it
		 */
		if (initProcess != null)
			initProcess.end();
		// The kill waits for the old child to exit, so the params and results files are rewritten
		// only after it is gone.
		killMonitoringPullSource();
		
		String probeName = ((MonitoringPullSource)source).getName();
		String probeInstanceName = source.getInstanceName();
		logger.debug("Respawning pull source {} corresponding to probe '{}', instance '{}'"+source, probeName, probeInstanceName);
		
		// Parameters are written before launch so that the new child reads current values.
		init();
		
		/*
		 * Clean up previous events: make sure to delete events that were written to files shared with other processes in previous runs
		 */
    	Path eventsPath = getWrittenEventsPath(probeName, probeInstanceName);
    	try
    	{
    		// Deleting the old results keeps the waiter from replaying events of an earlier run; a
    		// failure here is only logged.
    		Files.deleteIfExists(eventsPath);
    	}
    	catch (IOException e)
    	{
    		logger.error( "Failed to delete file {}", eventsPath.toString() );
    	}
		
		/*
		 * Launch the source in a new process
		 */
		launchMonitoringPullSource();
		
    	/*
    	 * We start a thread that will wait (period + jitter) for 
    	 * child process to end and then read the results file
    	 */

    	long maxWait = ((MonitoringPullSource)source).getPeriod()+((MonitoringPullSource)source).getJitter()*1000L;
    	// Only the jitter is multiplied by 1000. For example, period 60000 and jitter 5 give 60000
    	// + 5000 = 65000 ms. The waiter gets the process held by the Init created just above.
    	UnpluggedProbeWaiter wt = new UnpluggedProbeWaiter(((InitProcess)initProcess).getProcess(),maxWait,eventsPath,serializer);
    	wt.start();
	}

	/*
	 * Launch the pull source in new process
	 */
	protected void launchMonitoringPullSource()
	{
		final String probeInstance = source.getInstanceName();
		// With spawn-at-each-pull off the Init runs in respawn mode; with it on, in once mode.
		final Init.Mode how = !ProxyFeatures.hasSpawnAtEachPull()?Init.Mode.respawn:Init.Mode.once;
		initProcess = new InitProcess(how)
		{
			@Override
			public Process launchProcess() 
			{
				try 
				{
					logger.debug("unplugging pull source corresponding to probe instance '{}', period '{}s', jitter: '{}' Type: '{}'", 
							probeInstance, ((MonitoringPullSource)source).getPeriod(), ((MonitoringPullSource)source).getJitter(), 
							((MonitoringPullSource)source).getImplementationType()
							);
					// Clearing ready makes readyTimedOut wait for this new child.
					ready = false;

					// The type string is matched exactly; any type other than "java" or "dotnet"
					// returns null and starts no process.
					if (((MonitoringPullSource)source).getImplementationType().equals("java"))
					{
						logger.debug("Unlugging java probe");
						monitoringPullSourceProcess = 
								MonitoringPullSourceUnplugger.launchMonitoringPullSourceJVM(source);
						return monitoringPullSourceProcess;
					}
					else if (((MonitoringPullSource)source).getImplementationType().equals("dotnet"))
					{
						logger.debug("Unlugging .NET probe");
						monitoringPullSourceProcess = 
								MonitoringDotnetPullSourceUnplugger.launchMonitoringPullSourceCLR(source);
						return monitoringPullSourceProcess;
					}
					return null;
				} catch (IOException ex)
				{
					// A launch IOException is logged and yields no process.
					logger.error("error which launched source {}", source ,ex);
					return null;
				}
			}

		};
	}

	protected void respawnMonitoringPullSource()
	{
		logger.warn("respawning monitoringPullSource Process " + source);

		// The Init is ended before the kill so it does not relaunch the child. The steps then
		// match pull, but the results file is not deleted and no waiter is started.
		initProcess.end();

		killMonitoringPullSource();
		// the parameters are written before the new process reads them
		init();  
		launchMonitoringPullSource();
	}
	
	/*
	 * kill previous running pull source
	 */
	protected void killMonitoringPullSource()
	{
		// Read once into a local, so the kill and the wait act on the process present on entry.
		Process process = monitoringPullSourceProcess;
		if ((process != null) && process.isAlive())
		{
			String probeName = ((MonitoringPullSource)source).getName();
			String probeInstanceName = source.getInstanceName();
			UnpluggedProbesStats.addKill();
			// Period is in milliseconds and is truncated to whole seconds, so 90500 becomes 90.
			long sec = (((MonitoringPullSource)source).getPeriod())/1000;
			String message = "Killed probe " + probeName + "$" + probeInstanceName+": blocked in pull() for > " + sec + "s";
			UnpluggedProbesStats.setLatestKillMessage(message);
			logger.warn(message);
			process.destroy();
		}
		try
		{
			// Also runs when the process is no longer alive, in which case it returns at once.
			// Otherwise it blocks until the destroyed child exits; an interrupt is ignored.
			if (process != null)
				process.waitFor();
		} catch (InterruptedException wfe)
		{
			
		}
	}

	public SerializerMonitoringPullSourceProxy(ISerializer serializer, IMonitoringPullSource pullSource) throws IOException, ClassNotFoundException
	{
		this.serializer = serializer;
		logger.debug("Launching proxy...");
		source = pullSource;
		// With spawn-at-each-pull off, the child is started once here; otherwise it is started by
		// each pull.
		if (!ProxyFeatures.hasSpawnAtEachPull())
		{
			launchMonitoringPullSource();
		}
	}

	@SuppressWarnings("unchecked")
	public void serialize(Object obj)
	{
		// An Event is saved alone and a List is saved as a batch through an unchecked cast. Any
		// other type is dropped.
		if (obj instanceof Event)
		{
			serializer.save((Event) obj);
			logger.trace("proxy serialized event");
		} else if (obj instanceof List)
		{
			serializer.save((List<Event>)obj);
			logger.trace("proxy serialized events");
		}
		// The counter is reset whatever the argument type.
		askForSerialization =0;
	}

	protected String probeDefName = null;
	protected String probeName = null;
	protected String condition = null;
	protected long period = 0;
	protected int jitter = 0;
	protected String implementationType= null;

	/**
	 * Returns a single space when no instance name is set.
	 */
	public String getInstanceName() { if (instanceName != null) return instanceName; else return " "; }
	public void setInstanceName(String probeInstanceName) { instanceName = probeInstanceName; }

	public void setImplementationType(String imple) { implementationType = imple; }
	/**
	 * Defaults to "java" when unset.
	 */
	public String getImplementationType() { if (implementationType == null) return "java"; else return implementationType; }

	public String getCondition() { return condition; }
	public void setCondition(String cond) { condition=cond; }
	public void setName(String name) { probeDefName = name; }; 
	public String getName() { return probeDefName; }
	public void setProbeName(String name) { probeName = name; }; 
	public String getProbeName() { return probeName; }

	public String getSubject() { return subject; }
	public void setSubject(String s) { subject=s; }

	/**
	 * Probe period
	 * @param p
	 */
	public void setPeriod(long p) { period = p; }
	public long getPeriod() { return period; }

	/**
	 * Probe jitter
	 * @param j
	 */
	public void setJitter(int j) { jitter = j; }
	public long getJitter() { return jitter; }


	
	/**
	 * 
	 * @return Probe  parameter Map
	 */
	public Map<String, String> getParameters() { return parameters;  }
	/**
	 * Keeps the given map itself, so later changes the caller makes to it are seen here.
	 */
	public void setParameters(Map<String, String> values) { parameters = values; }
	public String toString()
	{
		return "[profixied source:" + source
				+ ",instance=" + instanceName + "]"; 
	}
}
