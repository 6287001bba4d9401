package com.lanvebex.infra.monitoring;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Runs the agent's Main in a JVM of its own, as the README starts it: the test classpath, the
 * install layout of the repository as CATInstallPath, and a java.io.tmpdir of the test's.
 */
public class AgentRun {
    /**
     * Resolved from the working directory, so the tests have to run from the module directory.
     */
    public static final Path INSTALL = Paths.get("..", "install", "linux_a64").toAbsolutePath().normalize();

    public final Path dir;
    public final List<String> jvmOptions = new ArrayList<>();
    /**
     * The test JVM's own classpath, so the child sees the same classes.
     */
    public String classpath = System.getProperty("java.class.path");
    public Process process;

    public AgentRun(Path dir) {
        this.dir = dir;
    }

    public Process start(String... args) throws IOException {
        return startClass(Main.class.getName(), args);
    }

    public Process startClass(String mainClass, String... args) throws IOException {
        // The -D options go before the main class so the JVM takes them; the arguments after it go
        // to main.
        List<String> command = new ArrayList<>(Arrays.asList(
                Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", classpath,
                "-DCATInstallPath=" + INSTALL,
                "-Djava.io.tmpdir=" + dir,
                "-Dlogback.configurationFile=" + INSTALL.resolve("resources/monitoring/logback.xml")));
        // Added after the defaults, so a repeated -D such as a3's logback.configurationFile takes
        // the place of the default.
        command.addAll(jvmOptions);
        command.add(mainClass);
        command.addAll(Arrays.asList(args));
        // stderr is merged into stdout.txt, which each start truncates, so stdout() shows only the
        // last run.
        process = new ProcessBuilder(command).directory(dir.toFile()).redirectErrorStream(true)
                .redirectOutput(dir.resolve("stdout.txt").toFile()).start();
        return process;
    }

    /** Runs to the end and returns the exit code. */
    public int run(String... args) throws Exception {
        return runClass(Main.class.getName(), args);
    }

    public int runClass(String mainClass, String... args) throws Exception {
        startClass(mainClass, args);
        return waitForExit();
    }

    public int waitForExit() throws Exception {
        // A hung agent is killed and fails the test after 60 s instead of blocking it.
        if (!process.waitFor(60, TimeUnit.SECONDS)) {
            process.destroyForcibly();
            throw new IllegalStateException("agent did not end");
        }
        return process.exitValue();
    }

    /** Waits until the file holds the text, up to the timeout. */
    public static boolean waitFor(Path file, String text, int seconds) throws Exception {
        // Polls every 100 ms, so 60 seconds is up to 600 reads.
        for (int i = 0; i < seconds * 10; i++) {
            // The file may not exist yet while the agent starts.
            if (Files.exists(file) && new String(Files.readAllBytes(file)).contains(text))
                return true;
            Thread.sleep(100);
        }
        return false;
    }

    /** Writes monitorShut.txt and waits for the JVM to exit; returns the exit code. */
    public int stop() throws Exception {
        // The agent watches for this file and deletes it as it stops (a1 checks that).
        Files.write(dir.resolve("monitorShut.txt"), "ok\n".getBytes());
        return waitForExit();
    }

    public String stdout() throws IOException {
        return new String(Files.readAllBytes(dir.resolve("stdout.txt")));
    }

    public String log() throws IOException {
        File log = dir.resolve("MonitoringAgent.log").toFile();
        // Empty when the agent never wrote a log.
        return log.exists() ? new String(Files.readAllBytes(log.toPath())) : "";
    }
}
