package com.lanvebex.infra.monitoring;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MainTest {

    @TempDir
    Path dir;

    @Test
    void a1RunAppendsEventsAndStopsOnMonitorShut() throws Exception {
        AgentRun agent = new AgentRun(dir);
        String cfg = dir.resolve("agent.cfg").toString();
        assertEquals(0, agent.run("-cfg", cfg, "-setProbe", "MonitoringAgentProbe", "self"));
        Path events = dir.resolve("events.xml");
        Files.write(events, "<CommonBaseEvent/>\n".getBytes());

        agent.start("-cfg", cfg, "-o", events.toString(), "-pullPeriod", "30");
        assertTrue(AgentRun.waitFor(events, "component=\"healthCheck\"", 30), agent.log());
        assertEquals(0, agent.stop());

        String written = new String(Files.readAllBytes(events));
        assertTrue(written.startsWith("<CommonBaseEvent/>\n<CommonBaseEvent "), "appended");
        assertTrue(written.contains("instanceId=\"self\""));
        assertTrue(written.matches("(?s).*<extendedDataElements name=\"period\" type=\"string\">\\s*<values>30</values>.*"), "-pullPeriod reaches the agent");
        assertFalse(Files.exists(dir.resolve("monitorShut.txt")));
    }

    @Test
    void a2HelpPrintsOptionsAndStartsNothing() throws Exception {
        AgentRun agent = new AgentRun(dir);
        assertEquals(0, agent.run("-cfg", dir.resolve("agent.cfg").toString(), "-help"));
        assertTrue(agent.stdout().contains("-setProbe"), agent.stdout());
        assertFalse(agent.log().contains("Adding pull source"), agent.log());
    }
}
