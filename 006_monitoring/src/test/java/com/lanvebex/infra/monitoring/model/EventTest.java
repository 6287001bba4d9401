/*
 * Checks the monitoring event model. Sources carry dimensions that survive a rename and can encode
 * characters that are otherwise refused. Events hold typed measures that can be read back and
 * removed. The two helpers build events with a status, a message, an elapsed measure and a source.
 * Invalid measure names, source names, dimension values, durations and null sources are refused. A
 * severity read back through Java serialization still matches the constant.
 */
package com.lanvebex.infra.monitoring.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanvebex.infra.monitoring.probe.ApplicativeEventsHelper;
import com.lanvebex.infra.monitoring.probe.ServicesHealthCheckHelper;

import org.junit.jupiter.api.Test;

class EventTest {

    @Test
    void l10EventsWithSourcesMeasuresAndHelpers() {
        Source source = SourceFactory.getLocalMachineSource("db.query");
        source.setDimension("tenant", "acme");
        // With the third argument true, a space is accepted and stored as /32/, its character code
        // between slashes. Without it, the same value is refused below.
        source.setDimension("user", "a b", true);
        assertEquals("acme", source.getDimension("tenant"));
        assertEquals("a/32/b", source.getDimension("user"));
        source.setName("db.read");
        assertEquals("acme", source.getDimension("tenant"), "dimensions survive a rename");

        Event event = EventFactory.createEvent();
        event.setSource(source);
        // Each measure keeps its type and is read with the getter of that type.
        event.addIntMeasure("rows", 42);
        event.addDoubleMeasure("ratio", 0.5);
        event.addBooleanMeasure("cached", true);
        assertEquals(42, event.getIntMeasure("rows"));
        assertEquals(0.5, event.getDoubleMeasure("ratio"));
        assertTrue(event.getBooleanMeasure("cached"));
        event.removeMeasure("rows");
        assertFalse(event.hasMeasure("rows"));

        // false gives status KO and the message is kept. The duration 12 becomes the long measure
        // 'elapsed', and the source name starts with serviceHealthCheck.
        Event health = ServicesHealthCheckHelper.getEvent(false, "server down", 12);
        assertEquals(Event.Status.KO, health.getStatus());
        assertEquals("server down", health.getMessage());
        assertEquals(12, health.getLongMeasure("elapsed"));
        assertTrue(health.getSource().getName().startsWith("serviceHealthCheck"));
        // The applicative helper keeps the given source as is. true gives OK, and a null message
        // is accepted.
        Event applicative = ApplicativeEventsHelper.getEvent(source, true, null, 3);
        assertEquals(Event.Status.OK, applicative.getStatus());
        assertEquals(source, applicative.getSource());
    }

    @Test
    void invalidNamesValuesAndDurationsAreRefused() {
        Event event = EventFactory.createEvent();
        // A measure name may not start with a digit or contain a space.
        assertThrows(IllegalArgumentException.class, () -> event.addIntMeasure("0rank", 1));
        assertThrows(IllegalArgumentException.class, () -> event.addIntMeasure("with space", 1));
        Source source = SourceFactory.getLocalMachineSource("ok");
        assertThrows(IllegalArgumentException.class, () -> source.setName("bad name"));
        assertThrows(IllegalArgumentException.class, () -> source.setDimension("user", "a b"));
        // A negative duration and a null source are refused.
        assertThrows(IllegalArgumentException.class, () -> ServicesHealthCheckHelper.getEvent(true, null, -1));
        assertThrows(IllegalArgumentException.class, () -> ApplicativeEventsHelper.getEvent(null, true, null, 1));
    }

    @Test
    void aSeverityReadBackIsTheSameKey() throws Exception {
        java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
        try (java.io.ObjectOutputStream out = new java.io.ObjectOutputStream(bytes)) {
            out.writeObject(Severity.CRITICAL);
        }
        Object copy = new java.io.ObjectInputStream(new java.io.ByteArrayInputStream(bytes.toByteArray())).readObject();
        // Finding the copy in a set built with the constant checks both its equality and its hash
        // code.
        assertTrue(java.util.Set.of(Severity.CRITICAL).contains(copy));
    }
}
