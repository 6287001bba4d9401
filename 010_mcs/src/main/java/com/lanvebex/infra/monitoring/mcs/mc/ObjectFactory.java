package com.lanvebex.infra.monitoring.mcs.mc;

import jakarta.xml.bind.annotation.XmlRegistry;

/**
 * This object contains factory methods for each Java content interface and Java element interface in this
 * package.
 * <p>
 * An ObjectFactory allows you to programatically construct new instances of the Java representation for XML content.
 * The Java representation of XML content can consist of schema derived interfaces and classes representing the
 * binding of schema type definitions, element declarations and model groups. Factory methods for each of these are
 * provided in this class.
 * 
 */
@XmlRegistry
public class ObjectFactory {

	/**
	 * Create a new ObjectFactory that can be used to create new instances of schema derived classes for this
	 * package.
	 * 
	 */
	public ObjectFactory() {
	}

	/**
	 * Create an instance of {@link MonitorContext }
	 * 
	 */
	public MonitorContext createMonitorContext() {
		// Each call returns a new, empty instance. List properties start as null fields until
		// their getters run.
		return new MonitorContext();
	}

	/**
	 * Create an instance of {@link ContextObject }
	 * 
	 */
	public ContextObject createContextObject() {
		// JAXB finds this class through the @XmlRegistry factory. Removing a create method can
		// keep the type out of a JAXBContext built on the package.
		return new ContextObject();
	}

	/**
	 * Create an instance of {@link Summary }
	 * 
	 */
	public Summary createSummary() {
		return new Summary();
	}

	/**
	 * Create an instance of {@link Session }
	 * 
	 */
	public Session createSession() {
		return new Session();
	}

}
