/*
 * These tests run ProbeServer and TestProbeRunner against the Kernel set in this JVM, whose person
 * is admin with password secret. keyStore runs once and stores the right password for the
 * rmimatrix URL and a wrong one for the rmiserver URL in a key store file, then points
 * MonitoringKeyStore at that file. Each pull collects the events a probe sends through an
 * in-memory serializer, and the tests check the status entries of their extended data. The last
 * test builds an install-like tree with a jar and a processor file, runs TestProbeRunner in a
 * child JVM and checks its exit code.
 */
package com.lanvebex.infra.vpm.probes;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanvebex.infra.monitoring.agent.InstanceNamedSerializer;
import com.lanvebex.infra.monitoring.model.Event;
import com.lanvebex.infra.monitoring.probe.MonitoringKeyStore;
import com.lanvebex.infra.monitoring.probe.itf.ISerializer;
import com.lanvebex.infra.scrambling.KeyStore;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.stream.Stream;

import matrix.db.Kernel;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** ProbeServer and TestProbeRunner against the kernel stand-in of their JVM (person admin/secret). */
class ProbesTest {

    @TempDir
    static Path dir;

    @BeforeAll
    static void keyStore() throws Exception {
        // Kernel.local is set before any probe runs, since the kernel stubs, MatrixKernel among
        // them, read it.
        Kernel.local = new Kernel("admin", "secret");
        KeyStore keyStore = new KeyStore(dir.resolve("ks.xml").toString());
        keyStore.setKey("rmimatrix://127.0.0.1:7777/enovia", "admin", "secret".toCharArray());
        // The wrong password for this URL makes its probe's checks fail, which the tests expect.
        keyStore.setKey("rmiserver://127.0.0.1:7778", "admin", "wrong".toCharArray());
        keyStore.save();
        MonitoringKeyStore.getInstance().setKeystorePath(dir.resolve("ks.xml").toString());
    }

    static ProbeServer probe(String url) {
        // The URL parameter is set before init, which configures the probe from its parameters.
        ProbeServer probe = new ProbeServer();
        probe.setParameter("URL", url);
        probe.init();
        return probe;
    }

    /**
     * Collects every saved event into the given list; stopNow has nothing to release.
     */
    static ISerializer collector(List<Event> events) {
        return new ISerializer() {
            public void save(Event e) {
                events.add(e);
            }

            public void save(List<Event> l) {
                events.addAll(l);
            }

            public void stopNow() {
            }
        };
    }

    static Map<String, String> pull(String url) {
        List<Event> events = new ArrayList<>();
        probe(url).pull(collector(events));
        // Each pull must produce exactly one event, which carries all the check results.
        assertEquals(1, events.size());
        return events.get(0).getExtendedDataElements();
    }

    @Test
    void p16ProbeServerSendsTheKernelChecks() throws Exception {
        Map<String, String> measures = pull("rmimatrix://127.0.0.1:7777/enovia");
        assertEquals("Successful", measures.get("processor.status"));
        assertEquals("Successful", measures.get("anonymouscontext.status"));
        // This entry holds the repository name, not a success word.
        assertEquals("vplm", measures.get("physicalrepositoryname.status"));
        // run from target/classes, with no install around it
        assertEquals("Failed", measures.get("rtv.status"));
        assertTrue(measures.get("rtv.msg").contains("'resources' not found"));

        measures = pull("rmiserver://127.0.0.1:7778");
        assertEquals("Failed", measures.get("processor.status"));
        assertEquals("Check Context Failed\n", measures.get("Processor.msg"));
    }

    @Test
    void p16InstancesInOneAgentKeepTheirOwnSubjects() {
        ProbeServer good = probe("rmimatrix://127.0.0.1:7777/enovia");
        ProbeServer badpw = probe("rmiserver://127.0.0.1:7778");
        List<Event> events = new ArrayList<>();
        // the agent hands each instance a serializer that names its events after the instance's subject
        good.pull(new InstanceNamedSerializer(collector(events), "good", 0));
        badpw.pull(new InstanceNamedSerializer(collector(events), "badpw", 0));
        // The source name ends with "$" and the subject given to the serializer, so the two
        // instances' events stay apart.
        assertTrue(events.get(0).getSource().getName().endsWith("$good"), events.get(0).getSource().getName());
        assertEquals("Successful", events.get(0).getExtendedDataElements().get("processor.status"));
        assertTrue(events.get(1).getSource().getName().endsWith("$badpw"), events.get(1).getSource().getName());
    }

    /**
     * Starts the same java executable as this JVM, passes the kernel person as system properties
     * and puts the jar ahead of the test classpath so its classes are loaded from the jar. Output
     * is discarded, and the child's exit code is returned.
     */
    static int runner(Path jar, String... args) throws Exception {
        List<String> command = new ArrayList<>(List.of(ProcessHandle.current().info().command().orElse("java"), "-Dkernel.user=admin",
                "-Dkernel.password=secret", "-cp", jar + File.pathSeparator + System.getProperty("java.class.path"), TestProbeRunner.class.getName()));
        command.addAll(List.of(args));
        return new ProcessBuilder(command).redirectOutput(ProcessBuilder.Redirect.DISCARD).start().waitFor();
    }

    @Test
    void c3TestProbeRunnerEndsWithZeroOnlyWithoutAlert() throws Exception {
        // the probe finds the kernel's runtime view from its jar: <install>/docs/java/x.jar -> <install>/resources/sidlproc
        Path jar = Files.createDirectories(dir.resolve("linux/docs/java")).resolve("014_probes.jar");
        Path classes = Paths.get("target/classes");
        // Copies every regular file under target/classes into the jar, with entry names relative
        // to that directory.
        try (JarOutputStream out = new JarOutputStream(Files.newOutputStream(jar)); Stream<Path> files = Files.walk(classes)) {
            for (Path f : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
                out.putNextEntry(new JarEntry(classes.relativize(f).toString()));
                out.write(Files.readAllBytes(f));
            }
        }
        // Places the processor file under resources/sidlproc of the same tree, where the runtime
        // view check looks for it.
        Files.copy(Paths.get("../install/linux_a64/resources/sidlproc/Logon1Processor.XMLSidl"),
                Files.createDirectories(dir.resolve("linux/resources/sidlproc")).resolve("Logon1Processor.XMLSidl"));

        // Exit code 0 needs a right password and an admin security context. A wrong password or a
        // viewer context both give 10.
        assertEquals(0, runner(jar, "-user", "admin", "-pwd", "secret", "-securitycontext", "VPLMAdmin.Company.Default"));
        assertEquals(10, runner(jar, "-user", "admin", "-pwd", "wrong"));
        assertEquals(10, runner(jar, "-user", "admin", "-pwd", "secret", "-securitycontext", "VPLMViewer.Company.Default"));
    }
}
