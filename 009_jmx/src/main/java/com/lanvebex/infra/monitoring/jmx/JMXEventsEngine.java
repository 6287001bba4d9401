/*
 * Turns the MBeans of a remote JMX server into monitoring events. The constructor parses the
 * subscription into object-name patterns, each with its own attribute list. queryEvents() opens
 * one connection, runs each pattern through queryEvents(mbsc, name, attrs), and then appends a
 * status event timed from before the connect. For each matching MBean, taken in name order,
 * readable attributes that pass the filter become measures: scalar values go into one event per
 * instance, and map values go into one event per key or list entry. Event names come from
 * getEventNameFromObjectName, which joins sanitized parts of the object name and strips the
 * configured prefix.
 */
package com.lanvebex.infra.monitoring.jmx;

import com.lanvebex.infra.monitoring.model.Event;
import com.lanvebex.infra.monitoring.model.EventFactory;

import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import javax.management.MBeanAttributeInfo;
import javax.management.MBeanServerConnection;
import javax.management.ObjectInstance;
import javax.management.ObjectName;
import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JMXEventsEngine {
	
	private static Logger log = LoggerFactory.getLogger(JMXEventsEngine.class);
	/**
	 * Stays null when the constructor's URL is malformed; the error is only logged here and
	 * construction continues.
	 */
	private JMXServiceURL jmxURL = null;
	/**
	 * Holds one entry per ((objectName)(attributes)) group of the subscription, walked in order by
	 * queryEvents().
	 */
	private List<JMXQueryHelper.ObjectAttributes> objAttributes = null;
	/**
	 * Source name of the status event appended by queryEvents(); replaced through
	 * setJMXStatusEventName.
	 */
	private String statusEventName = "jmxStatus";
	private String prefixTrimmer = null; // String to remove from the event name.

	public JMXEventsEngine(String url, String subscription, String prefixTrimmer) {
		try {
			jmxURL = new JMXServiceURL(url);
		}
		catch(MalformedURLException ex) {
			log.error("Failed to create a JMX service URL with URL={}", url, ex);
		}
		// A null or malformed subscription makes parseQueryExpression throw
		// IllegalArgumentException, which leaves the constructor, unlike the URL error above.
		objAttributes = JMXQueryHelper.parseQueryExpression(subscription);
		this.prefixTrimmer = prefixTrimmer;
	}
	

	/**
	 * Builds the events of one subscription item. Errors from queryMBeans or getMBeanInfo
	 * propagate to the caller, while a failing getAttribute only blanks that one attribute.
	 * queriedAttributes must be non-null, since it is both logged and matched.
	 */
	public List<Event> queryEvents(MBeanServerConnection mbsc, ObjectName objectName, String[] queriedAttributes)	throws Exception {

		if(log.isDebugEnabled()) {
			log.debug("called queryEvents with objectName={} and the following list of attributes: {}", objectName.toString(), queriedAttributes);
			for(String ata : queriedAttributes) {
				log.debug("   attribute: " + ata);
			}
		}

		List<Event> events = new ArrayList<Event>();

		// Find the matching instances
		Set<ObjectInstance> instances = mbsc.queryMBeans(objectName, null);

		// We may have multiple instances. Process them in sorted order.
		Set<ObjectInstance> instancesSorted = sortMBeans(instances);
		// Sorting by ObjectName keeps the order of the returned events stable between polls.
		for(ObjectInstance oinst : instancesSorted) {
			ObjectName instObjectName = oinst.getObjectName();

			String eventName = getEventNameFromObjectName(instObjectName);
			log.debug("  instObjectName={}, mapped to event name={}", instObjectName.toString(), eventName);

			// Get a list of the attributes available on this instance. This list
			// includes readable and non fetchable attributes.
			MBeanAttributeInfo[] infos = mbsc.getMBeanInfo(instObjectName).getAttributes();

			// Created lazily on the first scalar or Object value, so an instance with no such
			// matching attribute adds no event of its own.
			Event instanceEvent = null;

			for (MBeanAttributeInfo info : infos) {
				// Write-only attributes are skipped before any remote read.
				if (!info.isReadable()) continue;
				// Get the MBean instance attribute type and value
				ObjectName on = oinst.getObjectName();
				String name = info.getName();
				String valueType = info.getType();
				Object value = null;

				// The value is fetched before the name filter below, so every readable attribute
				// costs one remote getAttribute call even when it is not subscribed.
				try { 
					value = mbsc.getAttribute(on, name); 
				} catch (Exception ex) {
					// Unfetchable attributes are treated as having no value.
				}

				// Add the metric to its source.
				if(valueType==null || !matches(name, queriedAttributes)) {
					// The filter compares the raw attribute name, not the sanitized one, so
					// subscriptions must use the JMX spelling.
					continue;
				}

				// Measure names go through the same sanitizer as event names; for example,
				// HeapMemoryUsage becomes heapMemoryUsage.
				String mname = sanitizeName(name);

				// Types are matched as the strings reported by MBeanAttributeInfo.getType(), which
				// covers both primitive and boxed spellings.
				if (valueType.equals("int") || valueType.equals("long")
						|| valueType.equals("float")
						|| valueType.equals("double")
						|| valueType.equals("boolean")
						|| valueType.equals("java.lang.Integer")
						|| valueType.equals("java.lang.Long")
						|| valueType.equals("java.lang.Float")
						|| valueType.equals("java.lang.Double")
						|| valueType.equals("java.lang.Boolean")) {
					// A null value, as left by an unfetchable attribute, adds nothing and does not
					// create the instance event.
					if (value != null) {
						String vs = value.toString();
						if (instanceEvent == null) {
							instanceEvent = EventFactory.createEvent(eventName);
						}
						// The value is parsed back from its toString() form; a parse failure is
						// logged, and only that measure is dropped.
						switch (valueType) {
						case "int":
						case "java.lang.Integer":
							try {
								instanceEvent.addIntMeasure(mname, Integer.valueOf(vs));
							} catch (NumberFormatException ex) {
								log.error("Cannot convert jmx attribute value {} to an int", vs);
							}
							break;
						case "long":
						case "java.lang.Long":
							try {
								instanceEvent.addLongMeasure(mname, Long.valueOf(vs));
							} catch (NumberFormatException ex) {
								log.error("Cannot convert jmx attribute value {} to a long", vs);
							}
							break;
						case "float":
						case "double":
						case "java.lang.Float":
						case "java.lang.Double":
							try {
								instanceEvent.addDoubleMeasure(mname, Double.valueOf(vs));
							} catch (NumberFormatException ex) {
								log.error("Cannot convert jmx attribute value {} to a double", vs);
							}
							break;
						case "boolean":
						case "java.lang.Boolean":
							try {
								instanceEvent.addBooleanMeasure(mname, Boolean.valueOf(vs));
							} catch (NumberFormatException ex) {
								log.error("Cannot convert jmx attribute value {} to a boolean", vs);
							}
							break;
						}
					}
				} else if (value instanceof HashMap) {
					// Each map entry becomes its own event, with the key as tenant, independent of
					// instanceEvent. This branch is reached for any declared type outside the
					// scalar list, as long as the runtime value is a HashMap.
					HashMap<String, Object> hmvalue = (HashMap<String, Object>) value;
					Set<String> keys = hmvalue.keySet();
					for (String key : keys) {
						Object keyValue = hmvalue.get(key);

						log.debug("    Attribute " + mname + "[" + key + "]:  " + keyValue);					

						if(keyValue instanceof Long) {
							Event keyEvent = EventFactory.createEvent(eventName);
							keyEvent.getSource().setTenant(key);
							keyEvent.addLongMeasure(mname, (Long)keyValue);
							events.add(keyEvent);
						}
						else if(keyValue instanceof Integer) {
							Event keyEvent = EventFactory.createEvent(eventName);
							keyEvent.getSource().setTenant(key);
							keyEvent.addIntMeasure(mname, (Integer)keyValue);
							events.add(keyEvent);
						}
						else if(keyValue instanceof List) {
							// A list value yields one event per element, with the element as user
							// and a constant isActive=true measure in place of a measure named
							// after the attribute.
							for(String token : (List<String>)keyValue) {
								Event keyEvent = EventFactory.createEvent(eventName);
								keyEvent.getSource().setTenant(key);
								keyEvent.getSource().setUser(token);
								keyEvent.addBooleanMeasure("isActive", Boolean.TRUE);
								events.add(keyEvent);
							}
						}
						else {
							// a null map value has no type, and the query goes on
							log.warn("Unknown keyValue type: " + (keyValue == null ? null : keyValue.getClass()));
						}
					}
				} else if (valueType.equals("java.lang.Object")
						&& on.getDomain().contains("afka")) {

					// Covers attributes declared as java.lang.Object on MBeans whose domain
					// contains the substring tested above. The event is created before the type
					// check, so a value that is neither Long nor Integer still causes an instance
					// event without a measure from this attribute.
					if (instanceEvent == null) {
						instanceEvent = EventFactory.createEvent(eventName);
					}
					if(value instanceof Long) {
						instanceEvent.addLongMeasure(mname, (Long)value);
					}
					else if(value instanceof Integer) {
						instanceEvent.addIntMeasure(mname, (Integer)value);
					}

				} else {
					log.debug("attribute value {} has type {} which none of supported types", value, valueType);
				}
			}
			// At most one instance event is added per MBean, after all its attributes. Map-derived
			// events were already added inside the loop, so they come before it in the list.
			if (instanceEvent != null) {
				events.add(instanceEvent);
			}
		}

		return events;
	}


	private boolean matches(String attributeName, String[] attrs) {
		// if wildcard is set, return true.
		if(attrs.length==1 && attrs[0].equals("*")) {
			// The wildcard applies only when "*" is the sole entry; in a list such as ["*",
			// "Uptime"] it is compared as an ordinary name.
			return true;
		}
		else {
			// Check the attributeName agains the list.
			for(String a : attrs) {
				// Case-sensitive exact comparison.
				if(attributeName.equals(a)) {
					return true;
				}
			}
		}
		return false;
	}
	
	private static Set<ObjectInstance> sortMBeans(Set<ObjectInstance> instances)
	{
		// Orders instances by ObjectName.compareTo, which ObjectName provides as a Comparable.
		TreeSet<ObjectInstance> result =new TreeSet<ObjectInstance>(new Comparator<ObjectInstance>() {

			@Override
			public int compare(ObjectInstance a, ObjectInstance b)
			{
				ObjectName on1 = a.getObjectName();
				ObjectName on2 = b.getObjectName();
				return on1.compareTo(on2);
			} });

		result.addAll(instances);
		return result;
	}

	/**
	 * Joins domain, type, j2eeType, the values of the remaining keys in alphabetical key order,
	 * and finally name, each sanitized and separated by dots. For
	 * java.lang:type=MemoryPool,name=Eden Space this yields java.lang.memoryPool.edenSpace. The
	 * other keys contribute only their values, not their key names.
	 */
	public String getEventNameFromObjectName(ObjectName objectName) {
		if (objectName == null) {
			throw new IllegalArgumentException("null object instance name");
		}

		String objectNameDomain = sanitizeName(objectName.getDomain());

		StringBuilder nameBuilder = new StringBuilder(objectNameDomain);
		// We extract the type (if any)
		String objectNameType = objectName.getKeyProperty("type");
		if (objectNameType != null)
			nameBuilder.append('.').append(sanitizeName(objectNameType));

		// Likewise, the 'j2eeType' property
		String objectNamej2EEtype = objectName.getKeyProperty("j2eeType");
		if (objectNamej2EEtype != null)
			nameBuilder.append('.').append(sanitizeName(objectNamej2EEtype));

		// We sort remaining properties so that the resulting name is consistent
		Hashtable<String, String> keyProperties = objectName.getKeyPropertyList();
		// Iterating a TreeSet copy of the keys fixes the order whatever the order in the object
		// name, so a=x,b=y and b=y,a=x both append .x.y.
		for (String sortedKey : new TreeSet<String>(keyProperties.keySet())) {
			// Skipp type, j2eeType and name properties
			if (sortedKey.equals("type") ||
					sortedKey.equals("j2eeType") ||
					sortedKey.equals("name"))
				continue;

			String keyValue = keyProperties.get(sortedKey);
			if (keyValue == null || keyValue.length() == 0)
				continue;

			nameBuilder.append('.').append(sanitizeName(keyValue));
		}

		String objectNameName = objectName.getKeyProperty("name");
		if (objectNameName != null) {
			objectNameName = sanitizeName(objectNameName);
			nameBuilder.append('.').append(objectNameName);
		}

		String completeName = nameBuilder.toString();
		// Only a leading match is removed, after the name is fully built; for example, a trimmer
		// of "java.lang." turns java.lang.memoryPool.edenSpace into memoryPool.edenSpace.
		if(prefixTrimmer!=null && completeName.startsWith(prefixTrimmer)) {
			completeName = completeName.substring(prefixTrimmer.length());
		}
		return completeName;
	}
	
	/**
	 * Keeps only letters, digits and dots, and lowercases at most one letter: the first kept
	 * uppercase letter followed by a lowercase one, as long as no earlier kept character ended
	 * that phase. For example, JVMMemory gives JVMmemory, Eden Space gives edenSpace, and /Foo
	 * gives foo, because the dropped slash does not count as index 0.
	 */
	public String sanitizeName(String s) {
		if (s == null)
			return null;

		// A bare slash would otherwise sanitize to an empty string.
		if(s.equals("/")) {
			return "root";
		}

		final int len = s.length();
		final StringBuilder sb = new StringBuilder(len);
		boolean toLower = true;

		for (int i = 0; i < len; i++) {
			char c = s.charAt(i);
			if (!Character.isLetterOrDigit(c) && c != '.')
				continue;
			if (toLower) {
				if (Character.isUpperCase(c)) {
					// An uppercase run such as JVM is left intact; only the letter that starts a
					// lowercase word is lowered.
					if (i + 1 < len
							&& Character.isLowerCase(s.charAt(i + 1))) {
						c = Character.toLowerCase(c);
						toLower = false;
					}
				}
				else if (i == 0)
					toLower = false;
			}
			sb.append(c);
		}
		return sb.toString();
	}


	public Set<ObjectInstance> getMBeansFromExpression(MBeanServerConnection mbsc, String expression) {
		if (mbsc == null) {
			throw new IllegalArgumentException("null MBean server connection!");
		}
		if (expression == null) {
			throw new IllegalArgumentException("null JMX expression!");
		}
		return null;
	}
	
	/**
	 * Opens a fresh connection per call, closed by try-with-resources. On any exception, events
	 * gathered from earlier subscription items stay in the list and are followed by a KO status
	 * event carrying the exception message.
	 */
	public List<Event> queryEvents() {
		List<Event> events = new ArrayList<Event>();
		// Timing starts before connecting, so the elapsed measure includes connection setup.
		long startTime = System.currentTimeMillis();
		try (JMXConnector jmxc = JMXConnectorFactory.connect(jmxURL)) {
			MBeanServerConnection mbsc = jmxc.getMBeanServerConnection();
			for(JMXQueryHelper.ObjectAttributes queryItem : objAttributes) {
				events.addAll(queryEvents(mbsc, queryItem.getObjectName(), queryItem.getAttributes()));
			}
			long endTime = System.currentTimeMillis();			
			// Add a status event.
			Event statusEvent = EventFactory.createEvent(statusEventName);
			statusEvent.addElapsedMeasure( endTime - startTime);
			statusEvent.setStatus(Event.Status.OK);
			events.add(statusEvent);
		}
		catch(Exception ex) {
			log.error("got exception in jmx query", ex);
			long endTime = System.currentTimeMillis();
			Event statusEvent = EventFactory.createEvent(statusEventName);
			statusEvent.addElapsedMeasure( endTime - startTime);
			statusEvent.setMessage(ex.getMessage());
			statusEvent.setStatus(Event.Status.KO);
			events.add(statusEvent);
		}
		return events;
	}


	/**
	 * Sets the name of the event used for jmx query status events. Defaults to
	 * jmxStatus.
	 * @param name the status event name
	 */
	public void setJMXStatusEventName(String name) {
		// Affects only status events created after this call.
		this.statusEventName = name;
	}
}
