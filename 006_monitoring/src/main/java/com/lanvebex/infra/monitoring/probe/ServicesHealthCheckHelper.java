/*
 * Builds service health-check events like the applicative helper, except that every event shares
 * one local-machine source, created once when the class loads. Status is OK or KO from the flag,
 * and the duration goes in the "elapsed" measure. Negative durations are rejected, and a null
 * message is left unset.
 */
package com.lanvebex.infra.monitoring.probe;

import com.lanvebex.infra.monitoring.model.Event;
import com.lanvebex.infra.monitoring.model.EventFactory;
import com.lanvebex.infra.monitoring.model.Source;
import com.lanvebex.infra.monitoring.model.SourceFactory;

public final class ServicesHealthCheckHelper {
  
  private static final Source source = SourceFactory.getLocalMachineSource("serviceHealthCheck");
  
  public static Event getEvent(boolean aSuccess, String aMessage,
      long anElapsedTime) {
    if (anElapsedTime < 0L) {
      throw new IllegalArgumentException("negative duration (" + anElapsedTime + ")");
    }
    Event theEvent = EventFactory.createEvent();
    theEvent.setSource(source);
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
