/*
 * Converts an Event to and from one JSON string with Gson. A fixed date pattern makes both
 * directions handle dates the same way.
 */
package com.lanvebex.infra.monitoring.proxy;

import com.lanvebex.infra.monitoring.model.Event;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * Serializes/Deserializes events into/from Strings
 */
public class SimpleEventStringSerDe {

	private static final Gson gson = new GsonBuilder().setDateFormat("MMM dd, yyyy HH:mm:ss aa").create();
	
	public static String eventToString(Event e) {
		return gson.toJson(e);
	}
	
	/**
	 * Returns null instead of throwing when the input cannot be parsed, after logging it.
	 */
	public static Event stringToEvent(String s) {
		Event e = null;
		try {
			e = gson.fromJson(s, Event.class);
		} catch (Exception ex) {
			MonitoringPullSourceUnplugger.logger.error("failed to deserialize into an Event the following input: {}", s, ex);
		}
		
		return e;
	}

}
