package com.lanvebex.infra.monitoring.persistency;

import com.lanvebex.infra.monitoring.model.Event;
import com.lanvebex.infra.monitoring.model.Severity;
import com.lanvebex.infra.monitoring.probe.itf.ISerializer;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implements {@link ISerializer} generic patterns and methods
 */
public abstract class SerializerBase implements ISerializer {

	final static Logger logger = LoggerFactory.getLogger(SerializerBase.class);
	
	/*
	* For events serialization, the following rules will be applied:
	*   - Event is mandatory, can't be null
	*   - Severity is mandatory, can't be null, must be set and activated by configuration
	*/
	public boolean validate(Event event) {
		if(event == null){
			return false;
		}
		
		Severity severity = event.getSeverity();
		if (severity == null) {
			logger.debug("Severity not specified, ignoring event {}", event.toString());
			return false;
		}
		
		if (!severity.isActive()) {
			logger.debug("Severity {} not activated, ignoring event {}", severity.getName(), event.toString());
			return false;
		}
		
		return true;
	}

	@Override
	public void save(List<Event> events) {
		if(events != null){
			for(Event event : events){
				save(event);
			}
		}
	}
}
