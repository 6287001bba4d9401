/*
 * Runs one agent for all probe checks. Before any test, it starts a sleep process and a busy shell
 * loop, writes pid files (live, dead, empty, absent, glob directories), core files and an error
 * file. It then registers one instance per case with -setProbe. The agent runs with -o, the method
 * waits until every instance has an event and the loop shows in a top value, and then stops the
 * agent and keeps the output in events. The tests only search that shared text; the /proc/pid/stat
 * parse is checked on its own without the agent.
 */
package com.lanvebex.infra.monitoring.probes;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanvebex.infra.monitoring.AgentRun;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Each probe as the agent runs it: its shipped definition, an instance made with -setProbe, a pull,
 * events read back from the -o file. One agent run serves all the probes.
 */
class ProbesTest {

    @TempDir
    static Path dir;
    static Process sleeper;
    static Process busy;
    static String events;
    /**
     * Split with limit 3 this gives sh, -c and the loop script; the same spaced string is what
     * TopProbe's value must show.
     */
    static final String LOOP = "sh -c while :; do :; done";

    @Test
    void processStatWithASpaceInTheCommandName() {
        // The command name holds a space, so splitting the whole line on spaces would shift every
        // later field by one; the expected values only come out when fields are counted after the
        // closing parenthesis.
        String stat = "4242 (my prog) S 1 4242 4242 0 -1 0 0 0 0 0 5 3 0 0 20 0 7 0 100 2048000 300 0 0 0";
        com.lanvebex.infra.monitoring.util.ProcessHelper.GlobalStatInfos infos = com.lanvebex.infra.monitoring.util.ProcessHelper.parseProcStat(stat);
        assertEquals('S', infos.state.getOneCharacterValue());
        assertEquals(7, infos.num_threads);
        // vsize 2048000 is expected as 2000, that is divided by 1024.
        assertEquals(2000, infos.vsize);
        // rss 300 is expected as 1200, that is multiplied by 4.
        assertEquals(1200, infos.rss);
    }

    /**
     * args[0] is the probe type, args[1] the instance name and the rest its parameters; the call
     * becomes -cfg dir/agent.cfg -setProbe args... period:..., written into the shared agent.cfg.
     */
    static void setProbe(AgentRun agent, String... args) throws Exception {
        List<String> all = new ArrayList<>(List.of("-cfg", dir.resolve("agent.cfg").toString(), "-setProbe"));
        all.addAll(List.of(args));
        // unplugged probes start a JVM at each pull: one pull in the run is enough
        all.add(args[0].equals("TopProbe") ? "period:2s" : "period:30s");
        assertEquals(0, agent.run(all.toArray(new String[0])), agent.log());
    }

    @BeforeAll
    static void runAgent() throws Exception {
        sleeper = new ProcessBuilder("sleep", "1234").start();
        busy = new ProcessBuilder(LOOP.split(" ", 3)).start();
        Files.createDirectories(dir.resolve("pids"));
        Files.write(dir.resolve("pids/sleeper.pid"), ("" + sleeper.pid()).getBytes());
        // No process is expected under this pid, so the probe reports Missing /proc/999999.
        Files.write(dir.resolve("dead.pid"), "999999".getBytes());
        Files.createDirectories(dir.resolve("mixed"));
        // One live and one dead pid under one pattern: nomulti must fail as soon as a single
        // process is missing.
        Files.write(dir.resolve("mixed/a.pid"), ("" + sleeper.pid()).getBytes());
        Files.write(dir.resolve("mixed/b.pid"), "999999".getBytes());
        Files.write(dir.resolve("empty.pid"), new byte[0]);
        Files.createDirectories(dir.resolve("cores"));
        // Two files here make the cores probe report nbCores 2 once ENO_COREDUMPS_PATH points at
        // this directory.
        Files.write(dir.resolve("cores/core.bin.1"), new byte[0]);
        Files.write(dir.resolve("cores/core.bin.2"), new byte[0]);
        // SampleErrors reads a file named error from its working directory; the errors event must
        // end with ": disk full".
        Files.write(dir.resolve("error"), "disk full".getBytes());

        AgentRun agent = new AgentRun(dir);
        setProbe(agent, "ProcessProbe", "alive", "monitoringProcessPidPath=" + dir.resolve("pids/sleeper.pid"));
        setProbe(agent, "ProcessProbe", "dead", "monitoringProcessPidPath=" + dir.resolve("dead.pid"));
        setProbe(agent, "ProcessProbe", "empty", "monitoringProcessPidPath=" + dir.resolve("empty.pid"));
        setProbe(agent, "ProcessProbe", "missing", "monitoringProcessPidPath=" + dir.resolve("missing.pid"));
        setProbe(agent, "MultiProcessProbe", "multi", "monitoringMultiProcessPidPathPattern=" + dir.resolve("pids/*.pid"));
        setProbe(agent, "MultiProcessProbe", "nomulti", "monitoringMultiProcessPidPathPattern=" + dir.resolve("mixed/*.pid"));
        setProbe(agent, "MultiProcessProbeWithNoPIDFile", "nopid", "monitoringMultiProcessPattern=sleep 1234 ");
        setProbe(agent, "MultiProcessProbeWithNoPIDFile", "nomatch", "monitoringMultiProcessPattern=sleep 4321");
        // A regular expression: 12.4.* matches the sleeper's command sleep 1234.
        setProbe(agent, "NamedProcessProbe", "named", "monitoringNamedProcessPattern=sleep 12.4.*");
        setProbe(agent, "NamedProcessProbe", "unnamed", "monitoringNamedProcessPattern=sleep 4321");
        // the definition's default count of processes
        setProbe(agent, "TopProbe", "top");
        setProbe(agent, "ErrorsProbe", "errors", "package=com.lanvebex.infra.monitoring.probes", "class=SampleErrors");
        setProbe(agent, "CoreFilesDetectionProbe", "cores");
        setProbe(agent, "MonitoringAgentProbe", "self");
        setProbe(agent, "DSLicSrvServer", "license", "dsLicenseServerPidFilePath=" + dir.resolve("pids/sleeper.pid"));

        Path out = dir.resolve("events.xml");
        // JVM options must be added before start to reach the agent's JVM.
        agent.jvmOptions.add("-DENO_COREDUMPS_PATH=" + dir.resolve("cores"));
        agent.start("-cfg", dir.resolve("agent.cfg").toString(), "-o", out.toString());
        try {
            // Each instance gets its own limit of 60 and its name in the failure message.
            for (String instance : new String[] { "alive", "dead", "empty", "missing", "multi", "nomulti", "nopid", "nomatch", "named", "unnamed", "errors", "cores", "self", "license" })
                assertTrue(AgentRun.waitFor(out, "instanceId=\"" + instance + "\"", 60), instance + " " + agent.log());
            // on a busy machine other processes may outrank the loop in a pull: a later pull names it
            assertTrue(AgentRun.waitFor(out, "<values>" + LOOP, 90), agent.log());
        } finally {
            // In finally, so the agent is stopped and events is filled even when a wait failed,
            // and the tests report their own failures.
            assertEquals(0, agent.stop());
            events = new String(Files.readAllBytes(out));
        }
    }

    @AfterAll
    static void stopProcesses() {
        // Runs after all tests, since the agent run in runAgent needs both processes alive.
        sleeper.destroy();
        busy.destroy();
    }

    /** The first event of the instance: its severity, its message and its measures. */
    static String event(String instance) {
        // DOTALL pattern; the tempered token stops at </CommonBaseEvent>, so a match cannot run
        // into a later event, and find returns the earliest event naming the instance. The
        // instance name goes into the regex unquoted, so names must hold no regex metacharacters.
        Matcher m = Pattern.compile("(?s)<CommonBaseEvent [^>]*>(?:(?!</CommonBaseEvent>).)*instanceId=\"" + instance + "\"").matcher(events);
        assertTrue(m.find(), instance);
        return m.group();
    }

    static void assertEvent(String instance, String severity, String msg) {
        String event = event(instance);
        // The tests expect severity 10 with an empty msg for a healthy target and 60 with the
        // reason otherwise.
        assertTrue(event.contains("severity=\"" + severity + "\""), event);
        assertTrue(event.contains("msg=\"" + msg + "\""), event);
    }

    @Test
    void p1ProcessProbeOfLiveDeadEmptyAndMissingPidFiles() {
        assertEvent("alive", "10", "");
        assertEvent("dead", "60", "Missing /proc/999999");
        assertEvent("empty", "60", "No PID found in " + dir.resolve("empty.pid"));
        assertEvent("missing", "60", "Missing " + dir.resolve("missing.pid"));
    }

    @Test
    void p2MultiProcessProbe() {
        assertEvent("multi", "10", "");
        assertEvent("nomulti", "60", "Missing /proc/999999");
    }

    @Test
    void p3MultiProcessProbeWithNoPIDFile() {
        assertEvent("nopid", "10", "");
        assertEvent("nomatch", "60", "no processes matching sleep 4321 found");
    }

    @Test
    void p4NamedProcessProbe() {
        assertEvent("named", "10", "");
        assertEvent("unnamed", "60", "no process found");
    }

    @Test
    void p5TopProbeNamesTheBusiestProcess() {
        // Searches all events, not only the first top event, since the loop may rank first only in
        // a later 2-second pull; the optional space allows a trailing blank inside values.
        assertTrue(events.matches("(?s).*<extendedDataElements name=\"top\\d\" type=\"string\">\\s*<values>" + LOOP + " ?</values>.*"), event("top"));
    }

    @Test
    void p6ErrorsProbe() {
        String event = event("errors");
        assertTrue(event.contains("component=\"errors.SampleErrors\""), event);
        assertTrue(event.contains(": disk full\""), event);
    }

    @Test
    void p7CoreFilesDetectionProbe() {
        assertTrue(event("cores").matches("(?s).*name=\"nbCores\" type=\"string\">\\s*<values>2</values>.*"), event("cores"));
    }

    @Test
    void p8MonitoringAgentProbe() {
        assertTrue(event("self").contains("component=\"healthCheck\""), event("self"));
    }

    @Test
    void p9DSLicSrvServer() {
        assertEvent("license", "10", "");
    }

    @Test
    void a6UnpluggedProbesRunInAChildJvm() {
        // Params and results files named type-type.instance in dir show a probe ran in a child
        // JVM; TopProbe has none.
        assertTrue(Files.exists(dir.resolve("ProcessProbe-ProcessProbe.alive.params")));
        assertTrue(Files.exists(dir.resolve("ProcessProbe-ProcessProbe.alive.results")));
        assertTrue(!Files.exists(dir.resolve("TopProbe-TopProbe.top.params")), "TopProbe stays in the agent");
    }
}
