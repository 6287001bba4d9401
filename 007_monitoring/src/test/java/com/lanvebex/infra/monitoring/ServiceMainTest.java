/*
 * Checks that ServiceMain starts and stops the agent from a real install layout. It copies the
 * compiled classes under linux_a64/docs/java/classes, links the install's resources, and writes
 * conf/MASvcLinPrem.properties naming the pid and cfg files. It then runs ServiceMain -start in
 * one child JVM and ServiceMain -stop in another. The pid file must exist while the service runs
 * and be gone once -stop has made it exit.
 */
package com.lanvebex.infra.monitoring;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ServiceMainTest {

    @TempDir
    Path dir;

    /** An install as ServiceMain expects it: the agent's code in linux_a64/docs/java, its properties in conf. */
    AgentRun installedAgent() throws Exception {
        // Main's code source location, taken as a directory whose files are copied keeping their
        // paths relative to it.
        Path classes = Paths.get(Main.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        Path code = dir.resolve("linux_a64/docs/java/classes");
        try (Stream<Path> files = Files.walk(classes)) {
            // The method reference turns the stream into an Iterable for the for-each, and
            // try-with-resources still closes the walk.
            for (Path f : (Iterable<Path>) files::iterator)
                if (!Files.isDirectory(f))
                    Files.copy(f, Files.createDirectories(code.resolve(classes.relativize(f)).getParent()).resolve(f.getFileName()));
        }
        Files.createSymbolicLink(dir.resolve("linux_a64/resources"), AgentRun.INSTALL.resolve("resources"));
        Files.createDirectories(dir.resolve("conf"));
        Files.write(dir.resolve("conf/MASvcLinPrem.properties"),
                ("pid=" + dir.resolve("agent.pid") + "\ncfg=" + dir.resolve("agent.cfg") + "\n").getBytes());
        AgentRun agent = new AgentRun(dir);
        // Pointing the child classpath at the copy makes the child load its code from the install
        // layout; the assertion fails if the original classes path was not on the classpath, so
        // the replace did nothing.
        agent.classpath = agent.classpath.replace(classes.toString(), code.toString());
        assertTrue(agent.classpath.contains(code.toString()));
        return agent;
    }

    @Test
    void a8ServiceStartRunsTheAgentWithItsPropertiesAndStopEndsIt() throws Exception {
        AgentRun service = installedAgent();
        // Records instance svc in agent.cfg, the same cfg path the properties file hands to the
        // service.
        assertEquals(0, service.run("-cfg", dir.resolve("agent.cfg").toString(), "-setProbe", "MonitoringAgentProbe", "svc"));
        Path events = dir.resolve("events.xml");
        service.startClass(ServiceMain.class.getName(), "-start", events.toString(), dir.resolve("ks.xml").toString());
        assertTrue(AgentRun.waitFor(events, "instanceId=\"svc\"", 60), service.log());
        assertTrue(Files.exists(dir.resolve("agent.pid")));

        // A separate run with the copied classpath, so it finds the same properties and the pid
        // file the service wrote.
        AgentRun stop = new AgentRun(dir);
        stop.classpath = service.classpath;
        assertEquals(0, stop.runClass(ServiceMain.class.getName(), "-stop"));
        assertEquals(0, service.waitForExit());
        assertFalse(Files.exists(dir.resolve("agent.pid")));
    }
}
