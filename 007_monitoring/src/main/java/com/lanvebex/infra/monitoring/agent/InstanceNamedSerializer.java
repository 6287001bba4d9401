/*
 * Wraps another ISerializer and, before passing events on, adds a "_period" measure holding the
 * pull period in seconds and ties each event's source to a subject. By default the subject becomes
 * a '$' suffix of the source name. When the PAAS_MON_NEW_INSTANCES environment variable is set, it
 * is stored as the source's what instead. With a null or empty subject only the period is added,
 * and stopNow is forwarded to the wrapped serializer.
 */
package com.lanvebex.infra.monitoring.agent;

import com.lanvebex.infra.monitoring.model.Event;
import com.lanvebex.infra.monitoring.model.Source;
import com.lanvebex.infra.monitoring.probe.itf.ISerializer;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class InstanceNamedSerializer implements ISerializer{
	
	
	protected static final Logger logger = LoggerFactory.getLogger(InstanceNamedSerializer.class);
	
	final ISerializer serializer;
	final String subject;
	final int period; //Pull period in seconds
	
	public InstanceNamedSerializer(final ISerializer s, final String subject, final long pullPeriod) {
		if (s == null){
			logger.error("null serializer !");
		}
		serializer = s;
		this.subject = subject;
		// Milliseconds to seconds, truncating: 300000 gives 300, 1500 gives 1.
		this.period = (int) (pullPeriod/1000);//convert to seconds
		logger.debug("created an InstanceNamedSerializer with subject {}", subject);
	}
	
	/**
	 * Changes the event's Source in place and returns the same event. Cutting the name at the
	 * first '$' keeps a subject from being appended after an earlier suffix.
	 */
	private Event injectSubjectAndPeriod(final Event e) {
		if (subject == null || subject.length() == 0) {return e;}

		final Source source = e.getSource();
		final int dollarPos = source.getName().indexOf('$');
		if(dollarPos>=0) {
			source.setName(source.getNameWithoutDimensions().substring(0, dollarPos));
		}
		if(System.getenv("PAAS_MON_NEW_INSTANCES")==null){
			source.setName(source.getNameWithoutDimensions()+"$"+subject);
		}else {
			source.setWhat(subject);
		}
		return e;
	}
	
	private List<Event> injectSubject(final List<Event> events) {
		if (subject == null || subject.length() == 0) {return events;}

		// The returned list is new but holds the same, modified Event objects.
		final List<Event> named = new ArrayList<Event>(events.size());
		for (Event e : events) {named.add(injectSubjectAndPeriod(e));}
		return named;
	}

	public void save(final Event e) {
		if (e != null) {
			e.addIntMeasure("_period", period);
			final Event namedEvent = injectSubjectAndPeriod(e);
			if (logger.isDebugEnabled()) {
				logger.debug("serializing " + namedEvent.toString());
			}
			serializer.save(injectSubjectAndPeriod(namedEvent));
		} else {
			logger.debug("InstanceNamedSerializer.save(Event) called with null argument.");
		}
	}

	public void save(final List<Event> events) {
		if (events != null) {
			for (Event e : events) {
				// The period is added to every event first, even when the subject is empty and the
				// list is passed on unchanged.
				e.addIntMeasure("_period", period);
			}
			serializer.save(injectSubject(events));
		} else {
			logger.debug("InstanceNamedSerializer.save(List<Event>) called with null argument.");
		}
	}
	
	public void stopNow() {serializer.stopNow();}
}
