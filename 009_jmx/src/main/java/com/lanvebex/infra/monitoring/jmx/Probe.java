/*
 * Collects monitoring events from a remote JVM over JMX and hands them to a serializer. init()
 * must run first: it builds the RMI service URL and the ObjectName pattern from the
 * "jmxProbe"-prefixed parameters. Each pull() opens a fresh connection and queries the MBeans
 * matching the pattern. Each match is read through an EventMBean proxy and copied into a new
 * Event, whose source name gets the configured prefix. The connection is closed after every pull.
 */
package com.lanvebex.infra.monitoring.jmx;

import com.lanvebex.infra.monitoring.agent.MonitoringPullSource;
import com.lanvebex.infra.monitoring.model.Event;
import com.lanvebex.infra.monitoring.model.EventFactory;
import com.lanvebex.infra.monitoring.model.EventMBean;
import com.lanvebex.infra.monitoring.model.Severity;
import com.lanvebex.infra.monitoring.model.SourceFactory;
import com.lanvebex.infra.monitoring.model.Thematic;
import com.lanvebex.infra.monitoring.probe.itf.ISerializer;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.management.JMX;
import javax.management.MBeanServerConnection;
import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;
import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Probe extends MonitoringPullSource {

	public static final Logger _logger = LoggerFactory.getLogger(Probe.class);
	List<ObjectName> patterns = new ArrayList<ObjectName>();
	String eventNamePrefix;

	/**
	 * Looks up the shared parameter map with "jmxProbe" in front, so getParam("Host") reads the
	 * "jmxProbeHost" entry.
	 */
	protected String getParam(String paramName) {
		return parameters.get("jmxProbe" + paramName);
	}

	JMXServiceURL url = null;

	public void init() {
		try {
			url = new JMXServiceURL("service:jmx:rmi:///jndi/rmi://"
					+ this.getParam("Host") + ":" + this.getParam("Port")
					+ "/jmxrmi");
			String eventPatternPropertyValue = this.getParam("EventPatterns");
			this.eventNamePrefix = this.getParam("EventNamePrefix");
			// The literal "(none)", or no parameter, means no prefix.
			if (this.eventNamePrefix == null || this.eventNamePrefix.equals("(none)")) {
				this.eventNamePrefix = "";
			}
			_logger.info("will query jmx events named {}",
					eventPatternPropertyValue);
			// The parameter is taken as one whole pattern and is not split, so this array always
			// holds exactly one entry.
			String[] eventPatterns = new String[] { eventPatternPropertyValue };
			for (String pattern : eventPatterns) {
				try {
					patterns.add(new ObjectName(pattern));
				} catch (MalformedObjectNameException e) {
					// A malformed pattern is only logged, so the list can stay empty; pull() then
					// connects but saves nothing.
					_logger.error("JMX initialization error", e);
				}
			}
		} catch (MalformedURLException e) {
			// A null URL makes every later pull() return at once without connecting.
			url = null;
		}
	}

	/**
	 * The parameter is declared as Object so this overload is chosen for the loop variable in the
	 * overload below; typing that variable as ObjectName would route the call back into the query
	 * method instead.
	 */
	protected void serialize(MBeanServerConnection mbsc, ISerializer serializer, Object objectName)
			throws IOException {
		ObjectName objectNameInstance = (ObjectName) objectName;
		_logger.info("found " + objectNameInstance + " jmx object");
		// The final true asks for a proxy that also handles notifications; attributes are read
		// remotely only when createEvent calls the getters.
		EventMBean focusEventProxy = JMX.newMBeanProxy(mbsc,
				objectNameInstance, EventMBean.class, true);
		serializer.save(createEvent(focusEventProxy, this.eventNamePrefix));
	}

	protected void serialize(MBeanServerConnection mbsc, ISerializer serializer,
			ObjectName objectName) throws IOException {
		_logger.info("looking for " + objectName + " jmx object");
		// A null query means no extra filter, so every name matching the pattern, wildcards
		// included, comes back.
		Set<?> names = mbsc.queryNames(objectName, null);
		for (Object name : names) {
			try {
				serialize(mbsc, serializer, name);
			} catch (RuntimeException e) {
				// an MBean of the pattern that is not an event
				_logger.warn("{} is not a monitoring event: {}", name, e.toString());
			}
		}
	}

	public void pull(ISerializer monitoringEventSerializer) {
		if (url == null) {
			return;
		}
		JMXConnector jmxc = null;
		try {
			// A new connection is opened on every pull and closed in the finally block, so no
			// connection state is kept between pulls.
			jmxc = JMXConnectorFactory.connect(url, null);
			MBeanServerConnection mbsc = jmxc.getMBeanServerConnection();
			for (ObjectName objectName : patterns) {
				serialize(mbsc, monitoringEventSerializer, objectName);
			}
		} catch (IOException ioe) {
			// An IOException stops the pull for all remaining patterns; events already passed to
			// the serializer stay saved.
			_logger.error("error while connecting to JMX", ioe);
		} finally {
			try {
				if (jmxc != null) {
					jmxc.close();
				}
			} catch (IOException e) {
				_logger.error("error while closing JMX connection", e);
			}
		}

	}

	/**
	 * Copies the proxy's fields into a local Event. Thematic and severity are looked up again by
	 * name and set only when the remote value is not null. With prefix "app." and remote source
	 * "db.pool", the source becomes "app.db.pool".
	 */
	protected static Event createEvent(EventMBean focusEventProxy,
			String eventNamePrefix) {
		Event event = EventFactory.createEvent();
		event.setID(focusEventProxy.getID());
		if (focusEventProxy.getThematic() != null) {
			event.setThematic(Thematic.getThematic(focusEventProxy
					.getThematic().getName()));
		}
		event.setMessage(focusEventProxy.getMessage());
		if (focusEventProxy.getSeverity() != null) {
			event.setSeverity(Severity.getSeverity(focusEventProxy.getSeverity()
					.getName()));
		}
		event.setCreationTime(focusEventProxy.getCreationTime());
		event.setSource(SourceFactory
				.getLocalMachineSource(eventNamePrefix
						+ focusEventProxy.getSource().getName()));
		for (Map.Entry<String, String> entry : focusEventProxy
				.getExtendedDataElements().entrySet()) {
			event.addExtendedDataElement(entry.getKey(), entry.getValue());
		}
		return event;
	}

}
