/*
 * Wraps JMXEventsEngine as a pulling probe. init() reads url, expression, statusEventName and
 * prefixTrimmer from the inherited parameters map and builds the engine. Each pull() then saves
 * one round of events to the given serializer, so init() must run before pull(). A main() entry
 * point offers a command-line tester that lists domains, prints the readable attributes of MBeans
 * matching an object name, or prints the events the engine would produce.
 */
package com.lanvebex.infra.monitoring.jmx;

import com.lanvebex.infra.monitoring.agent.AbstractProbe;
import com.lanvebex.infra.monitoring.model.Event;
import com.lanvebex.infra.monitoring.probe.itf.ISerializer;

import java.io.PrintStream;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;

import javax.management.MBeanAttributeInfo;
import javax.management.MBeanServerConnection;
import javax.management.ObjectInstance;
import javax.management.ObjectName;
import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Pulling probe retrieving events from a JMX provider. 
 * It reads the parameters: <b>url</b>, <b>expression</b>, <b>statusEventName</b>, <b>prefixTrimmer</b>.
 * 
 * The <b>url</b> parameter describes the JMX service URL of the target
 * 
 * The <b>expression</b> states which MBeans we want monitor.
 * 
 * <p>
 * The optional <b>statusEventName</b> parameter names the status event produced by each query.
 */
public class JMXProbe extends AbstractProbe {

	private static Logger log = LoggerFactory.getLogger(JMXProbe.class);
	/**
	 * Created by init() and used unchanged by every pull().
	 */
	private JMXEventsEngine eengine = null;

	public JMXProbe() {}

	@Override
	public void init() {
		String url= parameters.get("url");
		String subscription = parameters.get("expression");
		String statusEventName = parameters.get("statusEventName");
		String prefixTrimmer = parameters.get("prefixTrimmer");
		log.info("Initializing JMX probe with url={} and expression={} and prefixTrimmer={}", url, subscription, prefixTrimmer);
		eengine = new JMXEventsEngine(url, subscription, prefixTrimmer);
		// Without this parameter the engine keeps its default status event name, jmxStatus.
		if(statusEventName!=null) {
			eengine.setJMXStatusEventName(statusEventName);
		}
	}

	/**
	 * We pull the list of events from the engine and save it to the persistence.
	 */
	@Override
	public void pull(ISerializer persistence) {
		// Each pull opens and closes its own JMX connection inside queryEvents(), where exceptions
		// are caught and reported as a KO status event instead of being thrown.
		persistence.save(eengine.queryEvents());
	}

	
	/**
	 * Help text for main(), printed whenever main flags an error.
	 */
	public static void usage() {
		PrintStream out = System.out;
		out.println("Usage: [command] [url] [extra args]*");
		out.println("This command is meant to help building parameters for the JMX generic probe.");
		out.println("url    : JMX service URL of the target MBeans server");
		out.println("   For example: service:jmx:rmi:///jndi/rmi://:9999/jmxrmi");
		out.println("command: one of the following commands:");
		out.println("\tdomains  JMXurl");
		out.println("\t\tLists all domains of the target MBeans server.");
		out.println("\tquery    JMXurl object-name");
		out.println("\t\tShows all MBeans matching the object-name using actual MBeans names");
		out.println("\t\tSee this link for syntax:");
		out.println("http://www.oracle.com/technetwork/java/javase/tech/best-practices-jsp-136021.html#mozTocId434075");
		out.println("\tevents   JMXurl object-name attributes-query");
		out.println("\t\tShows all MBeans matching the object-name mapped to");
		out.println("\t\tmonitoring events. attributes-query can be * or a list of attributes");
		out.println("\t\tname.");
		
	}

	/**
	 * Dispatches on args[0]. Exceptions from connecting or querying in the domains and query
	 * commands propagate out of main, while an unknown command, missing arguments or a wrong
	 * argument count for events prints usage and exits with status 1.
	 */
	public static void main(String[] args) throws Exception {
		PrintStream out = System.out;
		out.println("JMX tester called with arguments:");
		for (int i = 0; i < args.length; i++) {
			out.println("\targ[" + i + "]=" + args[i]);
		}
		boolean error = false;
		if (args.length >= 1) {
			if (args[0].equals("domains")) {
				try (JMXConnector jmxc = JMXConnectorFactory
						.connect(new JMXServiceURL(args[1]))) {
					MBeanServerConnection mbsc = jmxc.getMBeanServerConnection();
					String[] domains = mbsc.getDomains();
					for (String name : domains) {
						out.println("Domain: " + name);
					}
				}

			} else if (args[0].equals("query")) {
				try (JMXConnector jmxc = JMXConnectorFactory
						.connect(new JMXServiceURL(args[1]))) {
					
					MBeanServerConnection mbsc = jmxc.getMBeanServerConnection();
					// The literal argument null gives a null ObjectName, which queryMBeans treats
					// as matching every MBean.
					ObjectName on = args[2].equals("null") ? null	: new ObjectName(args[2]);

					Set<ObjectInstance> instances = mbsc.queryMBeans(on, null);
					

					// Print each matching instance.
					for (ObjectInstance oinst : instances) {
						out.println("\nInstance: " + oinst.getObjectName().toString());
						
						// Get a list of the attributes available on this instance. This list
						// includes readable and non fetchable attributes. 
						MBeanAttributeInfo[] infos = mbsc.getMBeanInfo(oinst.getObjectName()).getAttributes();

						for (MBeanAttributeInfo info : infos) {
							 if (!info.isReadable()) continue;
							 out.println("    Attribute Info:  " + info.toString());
							 ObjectName oname = oinst.getObjectName();
							 String name = info.getName();
							 
							 try {
								Object value = mbsc.getAttribute(oname, name);
								// Map attributes print one line per key, matching how the engine
								// splits maps into one event per key.
								if (value instanceof HashMap) {
									 HashMap<String, Object> hmvalue = (HashMap<String, Object>) value;
									 Set<String> keys = hmvalue.keySet();
									 for (String key : keys) {
										 out.println("    Attribute " + name + "[" + key + "]:  " + hmvalue.get(key));
									 }
								 }
								 else {
									 out.println("    Attribute " + name + ":  " + value.toString());
								 }
							} catch (Exception ex) {
								// A fetch failure is logged, and the loop goes on with the next
								// attribute.
								log.error("Attribute {} has a value which can't be fetched", name, ex);
							}
						}
					}
				}
			} else if (args[0].equals("events")) {
				// The events command needs exactly the URL and one subscription expression besides
				// the command.
				if(args.length != 3) {
					error = true;
				}
				else {
					// No prefix trimmer is passed, so the printed names show the full name derived
					// from each object name; the expression uses the same
					// ((objectName)(attributes)) syntax as the probe's expression parameter.
					JMXEventsEngine eengine = new JMXEventsEngine(args[1], args[2], null);
					List<Event> events = eengine.queryEvents();
					
					for(Event e : events) {
						String eventName = e.getSource().getName();
						System.out.println("Event name: " + eventName);
						// Each extended data element of the event is printed under the event's
						// source name.
						Hashtable<String, String> elements = e.getExtendedDataElements();
						Set<String> metrics = elements.keySet();
						for(String metric : metrics) {
							System.out.println("  Metric name: " + eventName + "." + metric + " = " + elements.get(metric));
						}
					}
				}
			} else {
				out.println("Invalid argument: " + args[0]);
				error = true;
			}
		} else {
			out.println("Missing arguments");
			error = true;
		}
		
		if(error) {
			usage();
		}
		// Exit status is 1 after any reported error and 0 otherwise.
		System.exit(error ? 1 : 0);
	}
}
