/*
 * Runs the bus in its own JVM with BusLauncher, an agent trace proxy and a probe's serializer
 * proxy in this JVM, and ParameterEnforcer in a third JVM. The trace proxy subclass records every
 * trace call in a list that the waits poll. The enforcer must set color=blue on the probe through
 * the bus. After the enforcer is killed and messages for unknown or agent endpoints are sent, a
 * setParameter call through the probe proxy must still arrive.
 */
package com.lanvebex.infra.monitoring.proxy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanvebex.infra.monitoring.AgentRun;
import com.lanvebex.infra.monitoring.agent.MonitoringPullSource;
import com.lanvebex.infra.monitoring.util.bus.BusClient;
import com.lanvebex.infra.monitoring.util.bus.Message;

import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * C4: the bus of BusLauncher in a JVM of its own, the agent-side trace proxy and a probe's serializer
 * proxy in this JVM, ParameterEnforcer in a third.
 */
class BusTest {

    @TempDir
    Path dir;

    /**
     * Up to 300 polls 100 ms apart; CopyOnWriteArrayList lets this thread stream the list while
     * proxy threads add to it.
     */
    static boolean waitFor(List<String> list, String text) throws InterruptedException {
        for (int i = 0; i < 300; i++) {
            if (list.stream().anyMatch(s -> s.contains(text)))
                return true;
            Thread.sleep(100);
        }
        return false;
    }

    @Test
    void c4BusCarriesTracesAndEnforcedParameters() throws Exception {
        AgentRun bus = new AgentRun(dir);
        bus.startClass(BusLauncher.class.getName(), dir.resolve("bus.out").toString());
        List<String> traces = new CopyOnWriteArrayList<>();
        // Each trace is kept as "name: argument" before the normal handling runs.
        AgentBusTraceProxy agent = new AgentBusTraceProxy() {
            @Override
            public void call(String name, Object argument) {
                traces.add(name + ": " + argument);
                super.call(name, argument);
            }
        };
        // the bus's own trace proxy is up once BusLauncher says so: traces sent before are lost
        assertTrue(AgentRun.waitFor(dir.resolve("bus.out"), "initializeTraceProxy done", 60));
        MonitoringPullSource probe = new MonitoringPullSource();
        MonitoringPullSourceSerializerProxy probeProxy = new MonitoringPullSourceSerializerProxy(probe, "probe1");
        AgentRun enforcer = new AgentRun(dir);
        try {
            assertTrue(waitFor(traces, "traceInfo: bus endpoint probe1 connected"), traces.toString());

            enforcer.startClass(ParameterEnforcer.class.getName(), "probe1", "color", "blue");
            // Waits until the enforcer's call has reached the probe, with a limit of about 30 s.
            for (int i = 0; i < 300 && probe.getParameter("color") == null; i++)
                Thread.sleep(100);
            assertEquals("blue", probe.getParameter("color"));
            assertTrue(waitFor(traces, "traceInfo: bus endpoint cli connected"), traces.toString());

            // a client that goes away is dropped, a message for nobody is dropped, and the bus goes on
            enforcer.process.destroy();
            assertTrue(waitFor(traces, "traceInfo: bus endpoint cli disconnected"), traces.toString());
            BusClient client = new BusClient("test");
            client.write(new Message("nobody", "lost"));
            client.write(new Message("AgentBus", "hello"));
            // An IdentifiedCall addressed to probe1, sent after the client loss, shows routing
            // still works.
            probeProxy.write(new Message("probe1", new Proxy.IdentifiedCall("setParameter", new String[] { "color", "red" })));
            for (int i = 0; i < 300 && !"red".equals(probe.getParameter("color")); i++)
                Thread.sleep(100);
            assertEquals("red", probe.getParameter("color"));
            client.end();
        } finally {
            // Ends both proxies in this JVM before destroying the bus process.
            agent.end();
            probeProxy.end();
            bus.process.destroy();
        }
    }
}
