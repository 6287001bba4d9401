/*
 * Publishes each saved Event as an MBean on this JVM's platform MBean server. The name is derived
 * from the event's source name. Events with no source or a null source name are dropped, as are
 * those from a fixed list of source names. A newer event from the same source replaces the bean
 * registered for the previous one.
 */
package com.lanvebex.infra.monitoring.jmx;

import com.lanvebex.infra.monitoring.model.Event;
import com.lanvebex.infra.monitoring.model.Source;
import com.lanvebex.infra.monitoring.probe.itf.ISerializer;

import java.lang.management.ManagementFactory;
import java.util.List;

import javax.management.InstanceAlreadyExistsException;
import javax.management.InstanceNotFoundException;
import javax.management.MBeanRegistrationException;
import javax.management.MBeanServer;
import javax.management.MalformedObjectNameException;
import javax.management.NotCompliantMBeanException;
import javax.management.ObjectName;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Serializer implements ISerializer {

	private static final Logger logger = LoggerFactory
			.getLogger(Serializer.class);

	/**
	 * Has nothing to stop, because save() registers beans synchronously and keeps no state.
	 */
	public void stopNow() {
	}

	@Override
	public void save(Event monitoringEvent) {
		Source source = monitoringEvent.getSource();
		logger.debug("JMX serializer saving event from source " + source);
		// An event without a source is dropped silently, unlike one whose source name is null,
		// which is logged.
		if (source == null) {
			return;
		}
		try {
			String sourceName = source.getName();
			logger.debug("JMX event source name " + sourceName);
			if (sourceName == null) {
				logger.error("could not serialize event with null source name");
				return;
			}
            // Matching sources are skipped: four by name prefix and one only by exact name.
            if (
            		sourceName.startsWith("core.")
                    || sourceName.startsWith("version$mcs")
                    || sourceName.startsWith("enovia.monitoring_agent")
                    || sourceName.equals("healthCheck$monitoring_agent")
                    || sourceName.startsWith("paas.diagnostics")) {
                logger.debug("skipping sourceName={}", sourceName);
                return;
            }
			// The part after the last dot becomes the type key and the rest becomes the domain.
			// For example, "app.db.pool" gives "space.app.db:type=pool", and a name with no dot,
			// "x", gives "space:type=x".
			String beanName = "space." + sourceName;
			int index = beanName.lastIndexOf(".");
			ObjectName eventBeanName = new ObjectName(beanName.substring(0, index) + ":type="		
					+ beanName.substring(index + 1));
			MBeanServer mBeanServer = ManagementFactory.getPlatformMBeanServer();
			// Unregistering first lets each new event replace the bean already registered under
			// the same name, instead of failing with InstanceAlreadyExistsException.
			if (mBeanServer.isRegistered(eventBeanName)) {
				mBeanServer.unregisterMBean(eventBeanName);
			}
			mBeanServer.registerMBean(monitoringEvent, eventBeanName);
		} catch (InstanceNotFoundException e) {
			logger.error("instance not found", e);
		} catch (MalformedObjectNameException e) {
			logger.error("malformed object name", e);
		} catch (InstanceAlreadyExistsException e) {
			logger.error("instance already exists", e);
		} catch (MBeanRegistrationException e) {
			logger.error("error in MBeans registration", e);
		} catch (NotCompliantMBeanException e) {
			logger.error("MBeans is not compliant", e);
		}
	}

	/**
	 * Saves the events in list order, so when two share a source name, the later one is the bean
	 * that stays registered.
	 */
	@Override
	public void save(List<Event> monitoringEvent) {
		for (Event event : monitoringEvent) {
			save(event);
		}
	}
}
