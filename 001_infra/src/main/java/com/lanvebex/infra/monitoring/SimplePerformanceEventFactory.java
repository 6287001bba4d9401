/*
 * Non-instantiable factory that builds a SimplePerformanceEvent for a source name.
 */
package com.lanvebex.infra.monitoring;

import com.lanvebex.infra.monitoring.impl.SimplePerformanceEvent;
import com.lanvebex.infra.monitoring.itf.ISimplePerformanceEvent;

public final class SimplePerformanceEventFactory {

    private SimplePerformanceEventFactory() {}

    public static ISimplePerformanceEvent getInstance(String srcName) {

        // A null name is rejected with IllegalArgumentException instead of producing an event with
        // no source.
        if( srcName == null )
            throw new IllegalArgumentException("cannot create a simple performance event with null source name!");
        return new SimplePerformanceEvent(srcName);
    }
}
