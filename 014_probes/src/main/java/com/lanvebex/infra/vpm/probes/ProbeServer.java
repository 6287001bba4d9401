package com.lanvebex.infra.vpm.probes;

import com.lanvebex.infra.monitoring.agent.MonitoringPullSource;
import com.lanvebex.infra.monitoring.model.Event;
import com.lanvebex.infra.monitoring.model.EventFactory;
import com.lanvebex.infra.monitoring.model.Severity;
import com.lanvebex.infra.monitoring.model.Source;
import com.lanvebex.infra.monitoring.model.SourceFactory;
import com.lanvebex.infra.monitoring.probe.Failure;
import com.lanvebex.infra.monitoring.probe.MonitoringKeyStore;
import com.lanvebex.infra.monitoring.probe.itf.ISerializer;
import com.lanvebex.infra.scrambling.KeyStore;

import java.lang.reflect.Method;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import matrix.db.Context;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

/**
 * This class is the root element of the probes to monitor the ENOVIA server.
 * It extends the MonitoringPullSource class
 * 
 * 
 */
public class ProbeServer extends MonitoringPullSource
{

	/**
	 * One entry per probe; indexSources holds the source for each entry at the same index.
	 */
	protected		IProbeComponent[]	IProbeComponents	= null;

	/**
	 * Index sources to compute
	 */
	private Source[]				indexSources;

	/**
	 * Method to call to dump the data
	 */
	protected Method		save					= null;

	protected		Object				serializer;
	private	String		strURL;

	private	Context			context;

	private final XLogger	_log	= XLoggerFactory.getXLogger(getClass());

	/**
	 * Initialize parameters
	 */
	public void initParameters()
	{
		this.strURL=this.parameters.get("URL");
	}

	/**
	 * 
	 * Implementation of the pull method
	 * 
	 * @param ser
	 * 
	 */
	public void pull( ISerializer ser)
	{
		_log.entry();

		// Create monitoring events for all IProbeComponent and save them
		for(Event curEvent : getIProbeComponentEvents())
		{
			if (curEvent != null)
			{
				ser.save(curEvent);
			}
		}
		_log.info("Pulled monitoring data from 3D Index Serverr");
	}

	/**
	 * Read the configuration, create the context, the probe components and
	 * their sources
	 */
	public void init()
	{

		_log.entry("Initializing ProbeServer...");

		// Use the parameters specified in configuration
		initParameters();

		// Must run before the components are created, because ProbeKernelAccess receives
		// this.context. If setContext fails, the context may be null and the probe then returns an
		// empty map.
		this.setContext();

		// Create Probe elements
		this.IProbeComponents = new IProbeComponent[1];

		this.IProbeComponents[0] = new ProbeKernelAccess(this.context);

		// Create Probe source
		indexSources = new Source[this.IProbeComponents.length];
		int i = 0;
		for(IProbeComponent curElement : this.IProbeComponents)
		{
			indexSources[i++] = SourceFactory.getLocalMachineSource(curElement.getName());
		}

		_log.info("... ProbeServer initialization done.");
	}

	/**
	 * Create monitoring events for all IProbeComponent
	 * 
	 @return IProbeComponent events
	 */
	private List<Event> getIProbeComponentEvents()
	{
		_log.entry();

		List<Event> eventList = new ArrayList<Event>();

		int i = 0;
		for(IProbeComponent curElement : this.IProbeComponents)
		{
			// Create event
			Event curEvent = getIProbeComponentToEvent(indexSources[i++], curElement);

			// Add event to the list only if it's not null
			if (curEvent != null)
			{
				eventList.add(curEvent);
			}
		}
		return eventList;
	}

	/**
	 * Create a monitoring event for IProbeComponent
	 * @param realSource Source of the event (Local machine)
	 * @param iProbeComponent IProbeComponent to monitor
	 * @return IProbeComponent event
	 */
	private Event getIProbeComponentToEvent(Source realSource, IProbeComponent iProbeComponent)
	{
		_log.entry(realSource, iProbeComponent);

		// Create the event
		Event curEvent = null;
		Map<String, String> vals=null;
		try {
			vals= iProbeComponent.executeProbe();
		} catch (Exception e) {
			_log.catching(e);
		}
		
		// An exception from the probe leaves vals null and produces no event. An empty map still
		// produces an event.
		if(vals==null) return null;
		curEvent = EventFactory.createEvent();

		// Set the source
		curEvent.setSource(realSource);

		// Set the severity of the event as the astatus of the IProbeComponent
		curEvent.setSeverity(stringToSeverity(iProbeComponent.getSeverity()));

		// Set the comment as the message of the IProbeComponent
		curEvent.setMessage(iProbeComponent.getMessage());

		// Add the IProbeComponent properties as extended data
		for (Map.Entry<String, String> nextloop : vals.entrySet())
		{
			// Measure names take letters, digits and dots: "processor_status" is sent as "processor.status".
			curEvent.addExtendedDataElement(nextloop.getKey().replaceAll("[^A-Za-z0-9.]", "."), nextloop.getValue());
		}

		return curEvent;
	}

	/**
	 * Builds the context from the URL parameter and keystore credentials. On any failure, context
	 * is left as it was (null on first use) and nothing is thrown.
	 */
	private void setContext()
	{
		try
		{
			_log.entry();

			URI myUrl = null;

			try
			{
				// java.net.URL knows no rmiserver or rmimatrix handler, so the URL is read as a URI.
				myUrl = new URI(strURL);
			}
			catch (URISyntaxException mue)
			{
				_log.catching(mue);
				return;
			}

			String service = myUrl.getScheme() + "://" + myUrl.getHost() + ":" + myUrl.getPort() + myUrl.getPath();

			//Connecting
			context = new matrix.db.Context("");
			String[] credentials = getLogin(service);

			context.setUser(credentials[0]);
			context.setPassword(credentials[1]);
		}
		catch (Throwable exception)
		{
			_log.catching(exception);
		}
	}

	/**
	 * Convert a String to a Severity. As a String is not possible to
	 * store in xml objects, the severity is getted as a String and the builder
	 * need to convert it to a severity.
	 * 
	 * @param name
	 *            Name of severity to convert
	 * @return severity
	 */
	protected static Severity stringToSeverity(String name)
	{
		for (Severity curSeverity : Severity.getSeverityList())
		{
			if (curSeverity.getName().equals(name))
			{
				return curSeverity;
			}
		}
		return null;
	}

	/**
	 * Credentials come only from the monitoring keystore, keyed by the service string. A Failure
	 * with code 3 is thrown when the keystore is missing or the entry is incomplete.
	 */
	protected String[] getLogin(String service) {

		_log.entry(service);

		String mcsUser = null;
		String mcsPass = null;
		KeyStore kstr = MonitoringKeyStore.getInstance().getKeystore();
		if (kstr != null) {
			String user = kstr.getLogin(service);
			char[] password = kstr.getPassword(service);

			if (user == null || password == null) {
				String msg = "Cannot retrieve user/password in key store for service "+service;
				_log.error(msg);
				throw new Failure(msg, Failure.INVALID_CONFIGURATION);
			}
			mcsUser = user;
			mcsPass = new String(password);
		} else {
			String errMsg = "Missing keystore file for MCS monitoring";
			_log.error(errMsg);
			throw new Failure(errMsg, Failure.INVALID_CONFIGURATION);
		}
		return new String[] {mcsUser, mcsPass};
	}

}
