/*
 * Serves this JVM's platform MBean server on an RMI connector at a free loopback port, with a
 * Sample MBean registered, so every JMX path reads back known values. Tests cover the JMXProbe
 * command in a child JVM, JMXProbe pulled in this JVM, and JMX serialization publishing an event
 * that Probe reads back. Saved collects what a pull saves, and named picks an event by source
 * name. The connector is started once for all tests and stopped after them.
 */
package com.lanvebex.infra.monitoring.jmx;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanvebex.infra.monitoring.agent.Config;
import com.lanvebex.infra.monitoring.model.Event;
import com.lanvebex.infra.monitoring.model.EventFactory;
import com.lanvebex.infra.monitoring.persistency.AsynchronousSerializer;
import com.lanvebex.infra.monitoring.persistency.Factory;
import com.lanvebex.infra.monitoring.probe.itf.ISerializer;

import java.lang.management.ManagementFactory;
import java.net.ServerSocket;
import java.nio.file.Paths;
import java.rmi.registry.LocateRegistry;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.management.remote.JMXConnectorServer;
import javax.management.remote.JMXConnectorServerFactory;
import javax.management.remote.JMXServiceURL;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** This JVM's platform MBean server, on a loopback connector, is the JMX host. */
class JmxTest {

    /**
     * Standard MBean naming: Sample implementing SampleMBean exposes the attributes Count, Bytes
     * and PerTenant.
     */
    public interface SampleMBean {
        int getCount();

        long getBytes();

        HashMap<String, Long> getPerTenant();
    }

    public static class Sample implements SampleMBean {
        public int getCount() {
            return 7;
        }

        public long getBytes() {
            return 1234L;
        }

        /**
         * A map-valued attribute; a pull must turn it into events named test.sample[...] carrying
         * a perTenant measure.
         */
        public HashMap<String, Long> getPerTenant() {
            HashMap<String, Long> map = new HashMap<>();
            map.put("acme", 3L);
            return map;
        }
    }

    static int port;
    static String url;
    static JMXConnectorServer server;
    static final MBeanServer mbs = ManagementFactory.getPlatformMBeanServer();

    static class Saved implements ISerializer {
        final List<Event> events = new ArrayList<>();

        public void save(Event e) {
            events.add(e);
        }

        public void save(List<Event> l) {
            events.addAll(l);
        }

        public void stopNow() {
        }

        /**
         * Returns the first event with that exact source name, else fails listing all saved
         * events.
         */
        Event named(String name) {
            return events.stream().filter(e -> e.getSource().getName().equals(name)).findFirst().orElseThrow(() -> new AssertionError(name + " in " + events));
        }
    }

    @BeforeAll
    static void startConnector() throws Exception {
        // Binding port 0 and closing the socket yields a port number that the registry and
        // connector then both use.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        LocateRegistry.createRegistry(port);
        url = "service:jmx:rmi:///jndi/rmi://127.0.0.1:" + port + "/jmxrmi";
        server = JMXConnectorServerFactory.newJMXConnectorServer(new JMXServiceURL(url), null, mbs);
        server.start();
        // Registered after start; test:type=Sample yields events named test.sample with
        // lower-cased attribute names such as test.sample.count.
        mbs.registerMBean(new Sample(), new ObjectName("test:type=Sample"));
    }

    @AfterAll
    static void stopConnector() throws Exception {
        server.stop();
    }

    static JMXProbe jmxProbe(String url, String expression) {
        JMXProbe probe = new JMXProbe();
        probe.setParameter("url", url);
        probe.setParameter("expression", expression);
        probe.setParameter("statusEventName", "sampleStatus");
        probe.init();
        return probe;
    }

    @Test
    void c1JmxProbeCommand() throws Exception {
        // A child JVM with this classpath runs JMXProbe's main with events, the url and an
        // expression of the form ((object name)(attributes)).
        Process process = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(), "-cp",
                System.getProperty("java.class.path"), JMXProbe.class.getName(), "events", url, "((test:type=Sample)(Count, Bytes))")
                .redirectErrorStream(true).start();
        // the command reads this JVM's MBeans, so this JVM must not wait on it before reading its output
        String out = new String(process.getInputStream().readAllBytes());
        assertTrue(process.waitFor(60, TimeUnit.SECONDS));
        assertEquals(0, process.exitValue(), out);
        assertTrue(out.contains("Metric name: test.sample.count = 7"), out);
        assertTrue(out.contains("Metric name: test.sample.bytes = 1234"), out);

        // Without an expression the command must exit with 1 and print its usage.
        process = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(), "-cp",
                System.getProperty("java.class.path"), JMXProbe.class.getName(), "events", url).redirectErrorStream(true).start();
        out = new String(process.getInputStream().readAllBytes());
        assertTrue(process.waitFor(60, TimeUnit.SECONDS));
        assertEquals(1, process.exitValue(), out);
        assertTrue(out.contains("Usage:"), out);
    }

    @Test
    void p10JmxProbeEventsPerMBeanAndStatus() {
        Saved saved = new Saved();
        jmxProbe(url, "((test:type=Sample)(Count, Bytes, PerTenant))").pull(saved);
        Event sample = saved.named("test.sample");
        assertEquals(7, sample.getIntMeasure("count"));
        assertEquals(1234L, sample.getLongMeasure("bytes"), "measures kept beside a map attribute");
        assertTrue(saved.events.stream().anyMatch(e -> e.getSource().getName().startsWith("test.sample[") && e.hasMeasure("perTenant")), saved.events.toString());
        assertEquals(Event.Status.OK, saved.named("sampleStatus").getStatus());
    }

    @Test
    void p10BadExpressionAndUnreachableHost() {
        // The unbalanced parentheses make init throw.
        assertThrows(IllegalArgumentException.class, () -> jmxProbe(url, "(test:type=Sample(count)"));
        Saved saved = new Saved();
        // Nothing is expected on port 1, so the pull must yield only the status event, with status
        // KO.
        jmxProbe("service:jmx:rmi:///jndi/rmi://127.0.0.1:1/jmxrmi", "((test:type=Sample)(*))").pull(saved);
        assertEquals(1, saved.events.size());
        assertEquals(Event.Status.KO, saved.named("sampleStatus").getStatus());
    }

    @Test
    void a10JmxSerializationPublishesEventsAsMBeansAndP11ReadsThem() throws Exception {
        // Sets the shared Config singleton and leaves it on for the rest of this JVM.
        Config.getInstance().setEventsSerializedAsJMX(true);
        ISerializer serializer = Factory.getSerializer();
        assertTrue(((AsynchronousSerializer) serializer).getSynchronousBaseSerializer() instanceof Serializer);
        Event event = EventFactory.createEvent("app.cpu");
        event.addIntMeasure("load", 3);
        serializer.save(event);
        // Event app.cpu is expected under domain space.app with type cpu.
        ObjectName published = new ObjectName("space.app:type=cpu");
        // Up to 600 checks 50 ms apart, because the serializer is asynchronous.
        for (int i = 0; i < 600 && !mbs.isRegistered(published); i++)
            Thread.sleep(50);
        assertTrue(mbs.isRegistered(published));
        // An MBean in the same domain that is not an event; Probe must skip it, so one event is
        // expected.
        mbs.registerMBean(new Sample(), new ObjectName("space.app:type=notAnEvent"));

        Probe probe = new Probe();
        probe.setParameter("jmxProbeHost", "127.0.0.1");
        probe.setParameter("jmxProbePort", "" + port);
        probe.setParameter("jmxProbeEventPatterns", "space.app:*");
        probe.init();
        Saved saved = new Saved();
        probe.pull(saved);
        assertEquals(1, saved.events.size(), saved.events.toString());
        assertEquals(3, saved.named("app.cpu").getIntMeasure("load"));
        // The read-back event's source name must not start with null.
        assertFalse(saved.events.get(0).getSource().getName().startsWith("null"));
    }
}
