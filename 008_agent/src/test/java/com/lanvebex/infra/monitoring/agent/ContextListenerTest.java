package com.lanvebex.infra.monitoring.agent;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanvebex.infra.monitoring.Main;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.TimeUnit;

import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * H1: the listener as a servlet container drives it, in a JVM of its own that has the
 * ENOMONITORINGAGENT_OPTIONS environment variable: contextInitialized, events, contextDestroyed.
 */
class ContextListenerTest {

    @TempDir
    Path dir;

    /**
     * Relative to the module's working directory, this resolves to ../install/linux_a64.
     */
    static final Path INSTALL = Paths.get("..", "install", "linux_a64").toAbsolutePath().normalize();

    /** The container's part: starts the web application, waits for the file of args[0] to hold args[1], stops it. */
    public static void main(String[] args) throws Exception {
        // Every ServletContext method answers null, so the listener must not depend on any of
        // them.
        ServletContext context = (ServletContext) java.lang.reflect.Proxy.newProxyInstance(ContextListenerTest.class.getClassLoader(),
                new Class<?>[] { ServletContext.class }, (p, m, a) -> null);
        ContextListener listener = new ContextListener();
        listener.contextInitialized(new ServletContextEvent(context));
        Path file = Paths.get(args[0]);
        // Waits up to 600 × 100 ms, about 60 s, then stops the application anyway, so a failing
        // agent still lets the JVM finish.
        for (int i = 0; i < 600 && !(Files.exists(file) && new String(Files.readAllBytes(file)).contains(args[1])); i++)
            Thread.sleep(100);
        listener.contextDestroyed(new ServletContextEvent(context));
        // the agent sends System.out to its log: a file tells that this JVM did not exit, and what
        // contextDestroyed left behind
        Files.write(Paths.get(System.getProperty("java.io.tmpdir"), "alive"),
                ("marker left: " + listener.getShutdownFile().exists() + ", agent alive: " + listener.agent.isAlive()).getBytes());
    }

    /**
     * java.io.tmpdir is dir, so the "alive" file and the listener's shutdown file land there.
     * Output is read fully before waitFor, so a full pipe cannot stall the child.
     */
    String java(String options, String... args) throws Exception {
        ProcessBuilder builder = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(), "-cp",
                System.getProperty("java.class.path"), "-DCATInstallPath=" + INSTALL, "-Djava.io.tmpdir=" + dir,
                "-Dlogback.configurationFile=" + INSTALL.resolve("resources/monitoring/logback.xml"));
        builder.command().addAll(java.util.Arrays.asList(args));
        builder.environment().put("ENOMONITORINGAGENT_OPTIONS", options);
        Process process = builder.redirectErrorStream(true).start();
        String out = new String(process.getInputStream().readAllBytes());
        assertTrue(process.waitFor(60, TimeUnit.SECONDS));
        assertEquals(0, process.exitValue(), out);
        return out;
    }

    @Test
    void h1WebApplicationStartsAndStopsTheAgent() throws Exception {
        Path cfg = dir.resolve("agent.cfg");
        // A first run with no options only adds the probe instance to the cfg.
        java("", Main.class.getName(), "-cfg", cfg.toString(), "-setProbe", "MonitoringAgentProbe", "web");
        Path events = dir.resolve("events.xml");
        Path log = dir.resolve("MonitoringAgent.log");
        // The extra spaces check that the options are split on runs of whitespace.
        String out = java("  -cfg " + cfg + "  -o " + events + " -pullPeriod 30", ContextListenerTest.class.getName(), events.toString(), "instanceId=\"web\"");
        // contextDestroyed must both remove its marker and end the agent thread.
        assertEquals("marker left: false, agent alive: false", Files.readString(dir.resolve("alive")), out);
        // Deleting the file means the later deleteIfExists proves that the second run wrote its
        // own.
        Files.delete(dir.resolve("alive"));
        assertTrue(new String(Files.readAllBytes(events)).contains("component=\"healthCheck\""));
        assertTrue(new String(Files.readAllBytes(log)).contains("The monitoring agent has been shutdown"));
        // the agent's jar carries the version, which the agent sends (this module's tests run on that jar)
        assertTrue(new String(Files.readAllBytes(events)).contains("component=\"version\""));
        // The version ends in a five-digit build number, for example 1.0.0.12345.
        assertTrue(java("", Main.class.getName(), "-version").matches("(?s).*Version: 1\\.0\\.0\\.\\d{5}.*"));

        // -o with no path makes the agent fail. The listener waits for that error in the log and
        // then returns normally.
        out = java("-cfg " + cfg + " -o", ContextListenerTest.class.getName(), log.toString(), "Missing required <path> value");
        assertTrue(Files.deleteIfExists(dir.resolve("alive")), "a failing agent leaves the container up: " + out);
    }
}
