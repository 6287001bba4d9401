/*
 * Carries out runtime changes to the agent: keys in the keystore file, probe instances and
 * variables, as declared by DynamicConfigImplemetationMBean, plus batch forms used by
 * DynamicConfigForCloud. A new source is built by a fresh MonitoringPullSourceFactory that
 * re-parses the configuration, and it is unplugged when it reports isUnpluggable. It then gets
 * init, is scheduled on the ForcePullFactory's timer and is added to a source vector. A source is
 * removed by first disabling it on the timer and then taking it out of the vector.
 */
package com.lanvebex.infra.monitoring.dynamic_conf;

import com.lanvebex.infra.monitoring.agent.MonitoringPullSource;
import com.lanvebex.infra.monitoring.agent.MonitoringPullSourceFactory;
import com.lanvebex.infra.monitoring.configuration.ConfigurationManager;
import com.lanvebex.infra.monitoring.configuration.ProbeInstance;
import com.lanvebex.infra.monitoring.forcedrecheck.ForcePullFactory;
import com.lanvebex.infra.monitoring.probe.MonitoringKeyStore;
import com.lanvebex.infra.monitoring.probe.itf.IMonitoringPullSource;
import com.lanvebex.infra.monitoring.proxy.MonitoringPullSourceUnplugger;
import com.lanvebex.infra.monitoring.proxy.SerializerMonitoringPullSourceProxy;
import com.lanvebex.infra.scrambling.KeyStore;

import java.nio.file.Path;
import java.util.List;
import java.util.Vector;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DynamicConfigImplemetation implements DynamicConfigImplemetationMBean
{
	private static final Logger logger = LoggerFactory.getLogger(DynamicConfigImplemetation.class);
	/**
	 * The path is read from MonitoringKeyStore when this object is created; the file is loaded
	 * again on each key call.
	 */
	KeyStore keystore = new KeyStore(MonitoringKeyStore.getInstance().getKeystorePath());
	Path cfgPath = ConfigurationManager.getPath();
	MonitoringPullSourceFactory pullSourceFactory;
	ForcePullFactory factory;

	/**
	 * Every method works on the source list and timer of the factory given here.
	 */
	public DynamicConfigImplemetation(ForcePullFactory factory) {
		this.factory = factory;
	}

	/**
	 * A missing keystore file only logs a warning, and the key is still set and saved. A load or
	 * save failure returns false before any source is touched. After saving, MonitoringPullSource
	 * sources get init only when they need the keystore, while every other source is taken as a
	 * proxy and always gets init.
	 */
	@Override
	public boolean setkey(String owner, String label, char[] value) {
		boolean result = false;
		if (keystore.fileExists()) {
			try {
				keystore.load();
			} catch (Exception e) {
				logger.error("cannot load key store: ", e);
				return result;
			}
		} else {
			logger.warn("Key store file not found: {} ", keystore.getPath());
		}
		keystore.setKey(owner, label, value);
		logger.info("Set key in the key store for service: " + owner);
		try {
			keystore.save();
			logger.info("Saved the updated key store.");
		} catch (Exception e) {
			logger.error("cannot save key store: ", e);
			return result;
		}
		result = true;

		/*
		 * For key injection in MonitoringPullSource
		 */
		Vector<IMonitoringPullSource> extraSources = factory.getSources(); // gets
																			// sources
																			// from
																			// factory
		logger.debug("extraSources.size(): {}",extraSources.size());
		try
		{
			for (IMonitoringPullSource source : extraSources)
			{
				if (source instanceof MonitoringPullSource)
				{
					MonitoringPullSource probe = (MonitoringPullSource) source;
                                                logger.debug("Reinitiating probe {}",probe.getName()+"."+probe.getInstanceName() );

					if (probe.needsKeyStore())
						source.init();
				}
				else
				{
					SerializerMonitoringPullSourceProxy proxy = (SerializerMonitoringPullSourceProxy) source;
					logger.debug("Reinitiating probe {}",proxy);
					proxy.init();
				}
			}
		}
		catch (Exception e){
			logger.error("Error while init() of all probes",e);
			return false;
		}
		return result;
	}

	/**
	 * Unlike setkey, a missing file returns false and changes nothing.
	 */
	@Override
	public boolean delkey(String service) {
		boolean result = false;
		if (keystore.fileExists()) {
			try {
				keystore.load();
			} catch (Exception e) {
				logger.error("cannot load key store: ", e);
				return result;
			}
			keystore.deleteKey(service);
			logger.info("Delete key in the key store for service: " + service);
			try {
				keystore.save();
				logger.info("Saved the updated key store.");
			} catch (Exception e) {
				logger.error("cannot save key store: ", e);
				return result;
			}
			result = true;
		} else {
			logger.error("Key store file not found: {}", keystore.getPath());
		}
		return result;
	}

	@Override
	public boolean setProbe(ProbeInstance probeInstance) {
		boolean result = false;
		try {
			logger.debug("Setting new Probe with instance name: {} ", probeInstance.getInstanceId());

			MonitoringPullSourceFactory pullSourceFactory = new MonitoringPullSourceFactory();
			// Parsing first lets toRunnableProbeInstance build from the configuration as it is
			// now.
			pullSourceFactory.parseSourcesFromConfiguration();

			// generate a runnable source in order to be able to do init()
			IMonitoringPullSource source = pullSourceFactory.toRunnableProbeInstance(probeInstance);
			if (source == null) {
				return false;
			}

			// if the generated source is an unpluggable dotnetSource, then unplug it.
			IMonitoringPullSource unpluggedSource = source;
			// Because of the cast, a source that is not a MonitoringPullSource throws here, and
			// the catch turns that into false.
			if (((MonitoringPullSource) source).isUnpluggable())
			{
				unpluggedSource = MonitoringPullSourceUnplugger.unplug(source);
			}

			// init runs before the source is scheduled and added, so a failing init leaves nothing
			// behind; the source replaces the running one of the same instance, if any.
			unpluggedSource.init(); 
			rmProbe(probeInstance);
			factory.getTimer().AgentTimerForDynamicProbes(unpluggedSource);
			factory.getSources().add(unpluggedSource);
			result = true;
			logger.debug("Setting new Probe is completed");
		} catch (Exception e) {
			logger.error("Error while setting probe dynamically", e);
                       e.printStackTrace();
		}
		return result;
	}

	/**
	 * Stops and removes the running source of this instance; false when none runs.
	 */
	@Override
	public boolean rmProbe(ProbeInstance probeInstance) {
		logger.debug("Removing Probe with instance name: {} ", probeInstance.getInstanceId());
		// Only the first source with this instance name is found; deleteProbeForCloud then looks
		// it up again by the same name.
		for (IMonitoringPullSource s : factory.getSources()) {
			if (probeInstance.getInstanceId().equals(s.getInstanceName()))
				return deleteProbeForCloud(s, factory.getSources());
		}
		return false;
	}

	/**
	 * Sets the variable in the running agent's configuration, for the probes set after it.
	 */
	@Override
	public boolean setVar(String name, String value) {
		logger.debug("Setting new variable with varName: {}", name);
		ConfigurationManager.getInstance().setVariable(name, value);
		return true;
	}

	@Override
	public boolean rmVar(String name) {
		logger.debug("Removing variable with varName: {}", name);
		ConfigurationManager.getInstance().rmVariable(name);
		return true;
	}
	
	/**
	 * Items are handled one at a time and independently; a failure only leaves out the success
	 * message, since setProbeForCloud logs its own error.
	 */
	public void setProbesForCloud(List<ProbeInstance> probeInstances, Vector<IMonitoringPullSource> extraSources)
	{
		for (ProbeInstance probeInstance : probeInstances)
		{
			logger.debug("Setting new Probe with ID: {}", probeInstance.getInstanceId());
			if (setProbeForCloud(probeInstance, extraSources))
				logger.debug("Setting new Probe with ID: {} is successful", probeInstance.getInstanceId());
		}
	}
	
	/**
	 * Only instances that already have a source are replaced; the others give false from
	 * updateProbeForCloud.
	 */
	public void updateProbesForCloud(List<ProbeInstance> probeInstances, Vector<IMonitoringPullSource> extraSources)
	{
		for (ProbeInstance probeInstance : probeInstances)
		{
			logger.debug("Updating probe with ID: {}", probeInstance.getInstanceId());
			if (updateProbeForCloud(probeInstance, extraSources))
				logger.debug("Updating probe with ID: {} is successful", probeInstance.getInstanceId());
		}
	}
	
	/**
	 * Each source is looked up again by its instance name, so one already gone gives false and is
	 * logged only as attempted.
	 */
	public void deleteProbesForCloud(List<IMonitoringPullSource> sources, Vector<IMonitoringPullSource> extraSources)
	{
		for (IMonitoringPullSource s : sources)
		{
			logger.debug("Deleting probe with ID: {}", s.getInstanceName());
			if (deleteProbeForCloud(s, extraSources))
				logger.debug("Deleting probe with ID: {} is successful", s.getInstanceName());
		}
	}
	

	/**
	 * Unlike setProbe, this does not remove an existing source with the same id, and it adds to
	 * the given vector. init runs before scheduling, so a source whose init fails is neither
	 * scheduled nor added, and the result is false.
	 */
	public boolean setProbeForCloud(ProbeInstance probeInstance, Vector<IMonitoringPullSource> extraSources)
	{
		boolean result = false;
		try {

			MonitoringPullSourceFactory pullSourceFactory = new MonitoringPullSourceFactory();
			pullSourceFactory.parseSourcesFromConfiguration();

			// generate a runnable source in order to be able to do init()
			IMonitoringPullSource source = pullSourceFactory.toRunnableProbeInstance(probeInstance);
			if (source == null) {
				return false;
			}

			// if the generated source is an unpluggable dotnetSource, then
			// unplug it.
			IMonitoringPullSource unpluggedSource = source;
			if (((MonitoringPullSource) source).isUnpluggable()) {
				unpluggedSource = MonitoringPullSourceUnplugger.unplug(source);
			}

			unpluggedSource.init();
			factory.getTimer().AgentTimerForDynamicProbes(unpluggedSource);
			extraSources.add(unpluggedSource);
			result = true;
		} catch (Exception e) {
			logger.error("Error while setting probe dynamically", e);
		}
		return result;
	}

	/**
	 * Replaces the source that has this id: it disables the timer, removes the source, then builds
	 * a new one. The loop returns right after the removal, so iterating the vector stays valid.
	 * Returns false when building the new source failed.
	 */
	private boolean updateProbeForCloud(ProbeInstance probeInstance, Vector<IMonitoringPullSource> extraSources)
	{
		String instanceID = probeInstance.getInstanceId();
		for (IMonitoringPullSource s : extraSources)
		{
			if (instanceID.equals(s.getInstanceName()))
			{
				factory.getTimer().disableSource(s);
				extraSources.remove(s);
				return setProbeForCloud(probeInstance, extraSources);
			}
		}
		return false;
	}
	
	/**
	 * Only the first source with the name is removed. The loop returns at once after the removal,
	 * so iterating the vector stays valid, and a source with a null instance name throws a
	 * NullPointerException.
	 */
	public boolean deleteProbeForCloud(IMonitoringPullSource probeInstance, Vector<IMonitoringPullSource> extraSources)
	{
		String instanceID = probeInstance.getInstanceName();
		for (IMonitoringPullSource s : extraSources)
		{
			if (instanceID.equals(s.getInstanceName()))
			{
				factory.getTimer().disableSource(s);
				extraSources.remove(s);
				return true;
			}
		}
		return false;
	}

}
