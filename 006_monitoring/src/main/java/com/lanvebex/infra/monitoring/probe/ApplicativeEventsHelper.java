/*
 * Builds a monitoring event for an application-level outcome. The event carries the caller's
 * source, status OK on success or KO otherwise, and the duration as the long measure "elapsed";
 * the message is set only when non-null. A null source or a negative duration is rejected, while
 * zero is accepted.
 */
package com.lanvebex.infra.monitoring.probe;

import com.lanvebex.infra.monitoring.model.Event;
import com.lanvebex.infra.monitoring.model.EventFactory;
import com.lanvebex.infra.monitoring.model.Source;

public final class ApplicativeEventsHelper {
  
  public static Event getEvent(Source aSource, boolean aSuccess, String aMessage,
      long anElapsedTime) {
    if (aSource == null) {
      throw new IllegalArgumentException("null event source!");
    }
    if (anElapsedTime < 0L) {
      throw new IllegalArgumentException("negative duration (" + anElapsedTime + ")");
    }
    Event theEvent = EventFactory.createEvent();
    theEvent.setSource(aSource);
    if (aSuccess) {
      theEvent.setStatus(Event.Status.OK);
    } else {
      theEvent.setStatus(Event.Status.KO);
    }
    theEvent.addLongMeasure("elapsed", anElapsedTime);
    if (aMessage != null) {
      theEvent.setMessage(aMessage);
    }
    return theEvent;
  }
}
