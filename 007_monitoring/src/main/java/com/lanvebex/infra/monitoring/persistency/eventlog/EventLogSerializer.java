/*
 * Extends SerializerBase with save overloads for one event or a list, plus stopNow; every body is
 * empty, so calls have no effect.
 */
package com.lanvebex.infra.monitoring.persistency.eventlog;

import com.lanvebex.infra.monitoring.model.Event;
import com.lanvebex.infra.monitoring.persistency.SerializerBase;

import java.util.List;

public final class EventLogSerializer extends SerializerBase {
  @Override
  public void save(Event event) {
  }

  @Override
  public void save(List list) {
  }

  @Override
  public void stopNow() {
  }

}
