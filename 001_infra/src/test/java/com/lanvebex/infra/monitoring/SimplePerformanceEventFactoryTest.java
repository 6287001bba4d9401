/*
 * Checks that an event from the performance event factory prints two [Monitoring] lines to
 * standard output while the monitoring mode property says STDOUT. The first line names the event,
 * its extended data and thematic Availability. The second adds a 32-digit hex guid, an elapsed
 * time and thematic Performance. The same event prints nothing once the property is cleared, and a
 * null name is refused.
 */
package com.lanvebex.infra.monitoring;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanvebex.infra.monitoring.impl.SimpleBaseEvent;
import com.lanvebex.infra.monitoring.itf.ISimplePerformanceEvent;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

class SimplePerformanceEventFactoryTest {

    /**
     * Swaps System.out for an in-memory stream while the code runs and returns what it printed.
     * The finally block restores the original stream even if the code throws, so later tests print
     * normally.
     */
    static String printed(Runnable run) {
        PrintStream out = System.out;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        System.setOut(new PrintStream(bytes, true));
        try {
            run.run();
        } finally {
            System.setOut(out);
        }
        return bytes.toString();
    }

    @Test
    void l7PerformanceEventsArePrintedInStdoutMode() {
        ISimplePerformanceEvent event = SimplePerformanceEventFactory.getInstance("login");
        event.addExtendedDataElement("user", "ann");
        // The property is set after the event was made. The second run below, with the property
        // cleared, prints nothing, so the mode is read when beginEvent or endEvent runs, not at
        // creation. The finally block clears it so no other test runs in STDOUT mode.
        System.setProperty(SimpleBaseEvent.ENOVIA_MONITORING_MODE, SimpleBaseEvent.MONITORING_STDOUT);
        String text;
        try {
            text = printed(() -> {
                event.beginEvent();
                event.endEvent();
            });
        } finally {
            System.clearProperty(SimpleBaseEvent.ENOVIA_MONITORING_MODE);
        }
        String[] lines = text.split("\n");
        assertEquals(2, lines.length, text);
        assertTrue(lines[0].contains("name: login user:ann thematic:Availability"), text);
        // The guid must be exactly 32 upper-case hexadecimal digits, elapsed a whole number, and
        // timestamp and associatedEvent any text without spaces.
        assertTrue(lines[1].matches("\\[Monitoring\\] timestamp:\\S+ guid:[0-9A-F]{32} elapsed:\\d+ associatedEvent:\\S+ name: login user:ann thematic:Performance severity:Information"), text);

        assertEquals("", printed(() -> {
            event.beginEvent();
            event.endEvent();
        }), "silent out of STDOUT mode");
        // A null event name is refused when the event is requested, not later.
        assertThrows(IllegalArgumentException.class, () -> SimplePerformanceEventFactory.getInstance(null));
    }
}
