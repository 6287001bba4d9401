package com.lanvebex.infra.monitoring.persistency;

import com.lanvebex.infra.monitoring.agent.Config;
import com.lanvebex.infra.monitoring.persistency.cbe.CBESerializer;
import com.lanvebex.infra.monitoring.probe.itf.ISerializer;
import com.matrixone.jsystem.util.Platform;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** 
 * Factory used to provide the appropriate ISerializer implementation:
 * - if a cloud EAV type is configured, returns a com.lanvebex.infra.monitoring.cloud.persistency.multiplexer.CloudEventsSerializer instance
 * - otherwise, if events are to be published as MBeans (-jmxserialization), returns a com.lanvebex.infra.monitoring.jmx.Serializer instance
 * - otherwise, if class is running on JVM Platform, returns a CBESerializer
 * The serializer is wrapped in an AsynchronousSerializer unless ENOMON_DISABLE_ASYNC is set.
 *
 * CloudEventsSerializer and jmx.Serializer classes are loaded via introspection
 */
public class Factory {
	
	final static Logger logger = LoggerFactory.getLogger(Factory.class);
	
	private final static String CLOUD_SERIALIZER_NAME = "com.lanvebex.infra.monitoring.cloud.persistency.multiplexer.CloudEventsSerializer";
	private final static String JMX_SERIALIZER_NAME = "com.lanvebex.infra.monitoring.jmx.Serializer";
	
	private static final int ASYNCHRONOUS_CLOUDSERIALIZER_POOLSIZE = 5;
	private static final long ASYNCHRONOUS_CLOUDSERIALIZER_KEEPALIVETIME = 1000;
	
	private static final int ASYNCHRONOUS_CBESERIALIZER_POOLSIZE = 2;
	private static final long ASYNCHRONOUS_CBESERIALIZER_KEEPALIVETIME = 1000;
	
	/**
	 * Picks the serializer and its pool settings: cloud when an EAV type is configured, MBeans with
	 * -jmxserialization, CBE on the JVM platform, otherwise none.
	 */
	public static ISerializer getSerializer() {
		Config config =Config.getInstance();
		ISerializer serializer = null;
		
		// Defaults of 1 thread and 1000 keep-alive apply when neither branch sets its own values,
		// for example when the cloud class fails to load.
		int asynchronousPoolSize = 1;
		long asynchronousKeepAliveTime = 1000;
		
		// A configured cloud EAV type takes precedence over the platform check.
		if(config.getCloudEAVType() != null){ 
			logger.debug("Events serialization will rely on Kafka");
			
			try {
				// Loaded by name so the cloud serializer is needed on the classpath only when this
				// branch is taken; on any failure serializer stays null.
				serializer =  (ISerializer) Class.forName(CLOUD_SERIALIZER_NAME).newInstance();
				asynchronousPoolSize = ASYNCHRONOUS_CLOUDSERIALIZER_POOLSIZE;
				asynchronousKeepAliveTime = ASYNCHRONOUS_CLOUDSERIALIZER_KEEPALIVETIME;
			} catch (ClassNotFoundException e) {
				logger.error("unable to find class :\"" + CLOUD_SERIALIZER_NAME + "\"", e);
				e.printStackTrace();
			} catch (InstantiationException e) {
				logger.error("unable to instantiate class :\"" + CLOUD_SERIALIZER_NAME + "\"", e);
			} catch (IllegalAccessException e) {
				logger.error("IllegalAccessException when instantiating class :\"" + CLOUD_SERIALIZER_NAME + "\"", e);
			}
		}else if (config.eventsSerializedAsJMX()) {
			logger.debug("Events are published as MBeans");
			try {
				serializer = (ISerializer) Class.forName(JMX_SERIALIZER_NAME).newInstance();
			} catch (ClassNotFoundException e) {
				logger.error("unable to find class :\"" + JMX_SERIALIZER_NAME + "\"", e);
			} catch (InstantiationException e) {
				logger.error("unable to instantiate class :\"" + JMX_SERIALIZER_NAME + "\"", e);
			} catch (IllegalAccessException e) {
				logger.error("IllegalAccessException when instantiating class :\"" + JMX_SERIALIZER_NAME + "\"", e);
			}
		}else if (Platform.getPlatform().equals(Platform.JVM)) {
			logger.debug("Instantiate Common Base Event formatter");
			serializer = new CBESerializer();
			asynchronousPoolSize = ASYNCHRONOUS_CBESERIALIZER_POOLSIZE;
			asynchronousKeepAliveTime = ASYNCHRONOUS_CBESERIALIZER_KEEPALIVETIME;
		} 
		try{
			// Setting ENOMON_DISABLE_ASYNC to any value, even empty, returns the bare serializer,
			// which may be null.
			if(System.getenv("ENOMON_DISABLE_ASYNC") != null){
				return serializer;
			}else{
				// A null serializer is still wrapped here, so the failure shows only when the
				// first queued event is processed.
				return new AsynchronousSerializer(asynchronousPoolSize, asynchronousKeepAliveTime, serializer);
			}
		}catch (Exception e) {
			logger.error("AsynchronousSerializer throwed an error", e);
		}
		// Reached only when building the asynchronous wrapper threw; callers then get the
		// synchronous serializer.
		return serializer;
	}

}
