/*
 * Pulls the kernel probes against a Kernel served on a loopback port in this JVM. The credentials
 * for each URL come from a keystore saved in the temp dir. up points at the served kernel, down at
 * a port nothing serves, and badPassword at the same port under another scheme with a wrong
 * password. The script probes read an install directory holding the mql script and a MATRIX-R
 * file. Several tests write to fixed system paths such as /tmp, /etc, /opt/data/scripts and
 * /usr/local/MatrixRMI, so they need write access there. Most of them delete those files in
 * finally.
 */
package com.lanvebex.infra.monitoring.mcs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanvebex.infra.monitoring.agent.MonitoringPullSource;
import com.lanvebex.infra.monitoring.model.Event;
import com.lanvebex.infra.monitoring.probe.MonitoringKeyStore;
import com.lanvebex.infra.monitoring.probe.itf.ISerializer;
import com.lanvebex.infra.scrambling.KeyStore;

import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import matrix.db.Kernel;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The kernel probes against the kernel stand-in on a loopback port, with their credentials in a keystore. */
class McsTest {

    @TempDir
    static Path dir;
    static String up;
    static String down;
    static String badPassword;

    /**
     * The socket is closed on return, so the port is free but nothing listens on it until someone
     * binds it.
     */
    static int freePort() throws Exception {
        try (ServerSocket free = new ServerSocket(0)) {
            return free.getLocalPort();
        }
    }

    /** A kernel stand-in whose person is user/password, on a free port once it listens. */
    static int startKernel(String user, String password) throws Exception {
        // The Kernel runs in a daemon thread so it does not hold the JVM open after the tests.
        int port = freePort();
        Thread kernel = new Thread(() -> {
            try {
                new Kernel(user, password).serve(port);
            } catch (Exception e) {
                // The wrapped exception ends only the kernel thread; the test sees it as failed
                // connections.
                throw new IllegalStateException(e);
            }
        });
        kernel.setDaemon(true);
        kernel.start();
        // Tries to connect up to 300 times at 100 ms; the port is returned either way, and a
        // kernel that never listened shows up as a failed pull.
        for (int i = 0; i < 300; i++) {
            try (java.net.Socket s = new java.net.Socket("127.0.0.1", port)) {
                break;
            } catch (java.io.IOException e) {
                Thread.sleep(100);
            }
        }
        return port;
    }

    @BeforeAll
    static void startKernel() throws Exception {
        int port = startKernel("admin", "secret");
        up = "rmimatrix://127.0.0.1:" + port + "/enovia";
        down = "rmimatrix://127.0.0.1:" + freePort() + "/enovia";
        // Same port as up but another URL; its keystore entry holds the wrong password, giving the
        // bad-credentials case.
        badPassword = "rmiserver://127.0.0.1:" + port;
        KeyStore keyStore = new KeyStore(dir.resolve("ks.xml").toString());
        keyStore.setKey(up, "admin", "secret".toCharArray());
        keyStore.setKey(down, "admin", "secret".toCharArray());
        keyStore.setKey(badPassword, "admin", "wrong".toCharArray());
        keyStore.setKey("CheckIndex", "admin", "secret".toCharArray());
        keyStore.save();
        // All probes in this class read credentials through this singleton, so it must be set
        // before any pull.
        MonitoringKeyStore.getInstance().setKeystorePath(dir.resolve("ks.xml").toString());
    }

    /**
     * Builds an ENOServer for the url and pulls it into a list.
     */
    static List<Event> pull(String url) {
        ENOServer server = new ENOServer();
        server.setParameter("URL", url);
        server.init();
        return pull(server);
    }

    static List<Event> pull(MonitoringPullSource probe) {
        List<Event> events = new ArrayList<>();
        probe.pull(new ISerializer() {
            public void save(Event e) {
                events.add(e);
            }

            public void save(List<Event> l) {
                events.addAll(l);
            }

            public void stopNow() {
            }
        });
        return events;
    }

    static Event named(List<Event> events, String name) {
        return events.stream().filter(e -> e.getSource().getName().equals(name)).findFirst().orElseThrow(() -> new AssertionError(name + " in " + events));
    }

    @Test
    void p12EnoServerEvents() {
        List<Event> events = pull(up);
        Event health = named(events, "healthCheck");
        assertEquals(Event.Status.OK, health.getStatus());
        // The Kernel runs inside this JVM, so the health check's process id is this JVM's pid.
        assertEquals(ProcessHandle.current().pid(), health.getSource().getProcessId());
        for (String name : new String[] { "memory", "thread", "adk", "db", "transaction", "handle", "tck", "settings" })
            named(events, name);
        // Takes the first settings measure whose key contains memory in any case; it must be 2048,
        // the same figure as MemoryLimit in h2.
        assertEquals(2048L, named(events, "settings").getLongMeasure(named(events, "settings").getExtendedDataElements().keySet().stream()
                .filter(k -> k.toLowerCase().contains("memory")).findFirst().orElseThrow()));
    }

    @Test
    void serverDownAndBadCredentialsGiveAKoHealthCheck() {
        List<Event> events = pull(down);
        assertEquals(1, events.size());
        assertEquals(Event.Status.KO, named(events, "healthCheck").getStatus());
        assertTrue(named(events, "healthCheck").getMessage().startsWith("cannot connect to"));

        events = pull(badPassword);
        assertEquals(Event.Status.KO, named(events, "healthCheck").getStatus());
        assertTrue(named(events, "healthCheck").getMessage().contains("bad user or password"), events.toString());

        events = pull("rmimatrix://127.0.0.1:7777/no such url");
        assertEquals(Event.Status.KO, named(events, "healthCheck").getStatus());
        assertTrue(named(events, "healthCheck").getMessage().contains("no context could be created"), events.toString());
    }

    @Test
    void h2KernelMetricsAsMBeans() throws Exception {
        javax.management.MBeanServer mbs = java.lang.management.ManagementFactory.getPlatformMBeanServer();
        javax.management.ObjectName memory = new javax.management.ObjectName("mcs:00=memory,name=kernel");
        MCSMetricsMbeanImpl metrics = new MCSMetricsMbeanImpl();
        // mxMain registers the kernel MBeans; unregister in finally keeps them from leaking into
        // other tests, and the last check proves it removed them.
        metrics.mxMain(new matrix.db.Context(""));
        try {
            assertTrue((Long) mbs.getAttribute(memory, "allocatedBytes") > 0);
            assertEquals(2048L, mbs.getAttribute(new javax.management.ObjectName("mcs:00=settings,name=system"), "MemoryLimit"));
        } finally {
            metrics.unregister(new matrix.db.Context(""));
        }
        assertTrue(!mbs.isRegistered(memory));
    }

    @Test
    void l11DiskUsageOfStoresAndTenants() {
        assertEquals(150L, nVolveMonoDiskUsageProbe.getDiskUsage(up));
        assertEquals(Map.of("acme", 1500L, "globex", 250L), nVolveMultiDiskUsageProbe.getDiskUsage(up));
        // An unreachable server gives -1 rather than an exception.
        assertEquals(-1L, nVolveMonoDiskUsageProbe.getDiskUsage(down));
    }

    /** A kernel install as the script probes find it: the mql stand-in and the MATRIX-R that names the kernel at url. */
    static Path kernelInstall(Path matrixRmi, String url) throws Exception {
        Files.createDirectories(matrixRmi.resolve("scripts"));
        Files.copy(Paths.get("../stubs/scripts/mql"), matrixRmi.resolve("scripts/mql"), StandardCopyOption.REPLACE_EXISTING);
        Files.writeString(matrixRmi.resolve("MATRIX-R"), url.substring(url.indexOf("//") + 2).split("/")[0] + " admin secret");
        return matrixRmi;
    }

    @Test
    void p13CheckIndexWithTheWhiteListAndAFreshResultAtEachPull() throws Exception {
        Path whiteList = Paths.get("/CheckIndexProbeWhiteList.txt");
        Path log = Paths.get("/tmp/CheckIndex.log");
        // Removing leftovers from earlier runs keeps the first pull from seeing a white list or an
        // old log.
        Files.deleteIfExists(whiteList);
        Files.deleteIfExists(log);
        CheckIndexProbe probe = new CheckIndexProbe();
        probe.setParameter("MatrixRMI", kernelInstall(dir.resolve("up"), up).toString());
        probe.init();
        try {
            Event event = pull(probe).get(0);
            assertEquals(Event.Status.KO, event.getStatus());
            // Result 2 counts two index errors, one of them on a UNIQUE index.
            assertEquals(2L, event.getLongMeasure("result"), "a missing unique index");
            assertTrue(event.getMessage().contains("2 index error(s) with 1 UNIQUE"), event.getMessage());

            // Lines starting with # are comments; the two listed changes cover both errors, so the
            // next result must be 0.
            Files.writeString(whiteList, "# known\nRemoved index : IX_LXBO_ID\nAdded index : IX_LXBO_TMP\n");
            // Deleting the log means the OK result can only come from a new check at this pull.
            Files.delete(log);
            event = pull(probe).get(0);
            assertEquals(Event.Status.OK, event.getStatus(), event.getMessage());
            assertEquals(0L, event.getLongMeasure("result"));
        } finally {
            Files.deleteIfExists(whiteList);
            Files.deleteIfExists(log);
        }
    }

    @Test
    void p13CheckIndexWithDynamicCredentialsLogsInAsCreatorThroughItsFile() throws Exception {
        Path activated = Paths.get("/etc/DynamicCredentialsActivated");
        Path log = Paths.get("/tmp/CheckIndex.log");
        Files.deleteIfExists(log);
        // A second kernel whose only login is creator with password fromfile, which the probe can
        // only learn from the .creator file.
        Path matrixRmi = kernelInstall(dir.resolve("dynamic"), "rmimatrix://127.0.0.1:" + startKernel("creator", "fromfile") + "/enovia");
        Files.writeString(matrixRmi.resolve(".creator"), "fromfile\n");
        // The flag file at /etc switches the probe to dynamic credentials.
        Files.write(activated, new byte[0]);
        try {
            CheckIndexProbe probe = new CheckIndexProbe();
            probe.setParameter("MatrixRMI", matrixRmi.toString());
            probe.init();
            Event event = pull(probe).get(0);
            // Result 2 shows the check ran, so the login as creator succeeded.
            assertEquals(2L, event.getLongMeasure("result"), event.getMessage());
        } finally {
            Files.deleteIfExists(activated);
            Files.deleteIfExists(log);
        }
    }

    @Test
    void p14AddTenantCountsAndReportsAFailingScript() throws Exception {
        // The probe runs the script from this fixed path.
        Files.createDirectories(Paths.get("/opt/data/scripts"));
        Files.copy(Paths.get("../stubs/scripts/count_BTOID_tenants.sh"), Paths.get("/opt/data/scripts/count_BTOID_tenants.sh"),
                StandardCopyOption.REPLACE_EXISTING);
        AddTenantProbe probe = new AddTenantProbe();
        probe.setParameter("MatrixRMI", kernelInstall(dir.resolve("up"), up).toString());
        probe.init();
        Event event = pull(probe).get(0);
        assertEquals(0L, event.getLongMeasure("nbAvailableTenant"));
        assertEquals(Event.Status.KO, event.getStatus());
        assertTrue(event.getMessage().contains("No more BT_OID tenant available"));

        // Pointing at down and calling init again reuses the probe; the count becomes -1 with a
        // cannot connect message.
        probe.setParameter("MatrixRMI", kernelInstall(dir.resolve("down"), down).toString());
        probe.init();
        event = pull(probe).get(0);
        assertEquals(-1L, event.getLongMeasure("nbAvailableTenant"));
        assertEquals(Event.Status.KO, event.getStatus());
        assertTrue(event.getMessage().contains("cannot connect"), event.getMessage());

        // a script that writes more than a pipe holds before it ends
        Files.writeString(Paths.get("/opt/data/scripts/count_BTOID_tenants.sh"), "#!/bin/sh\nhead -c 200000 /dev/zero | tr '\\0' x >&2\nexit 3\n");
        // The pull runs in another thread and fails after 120 s, which catches a probe that blocks
        // on the script's unread output.
        List<Event> events = org.junit.jupiter.api.Assertions.assertTimeoutPreemptively(java.time.Duration.ofSeconds(120), () -> pull(probe));
        assertEquals(Event.Status.KO, events.get(0).getStatus());
        // The script's stderr must reach the message.
        assertTrue(events.get(0).getMessage().contains("xxxxxxxx"), "the script's errors are read");
    }

    @Test
    void p15MqlTestConnectionOkAndServerDown() throws Exception {
        MQLTestConnectionProbe probe = new MQLTestConnectionProbe();
        probe.init();
        // Written after init, and rewritten at 904; the second pull reporting cannot connect shows
        // the probe reads this install at each pull.
        kernelInstall(Paths.get("/usr/local/MatrixRMI"), up);
        assertEquals(Event.Status.OK, pull(probe).get(0).getStatus());

        kernelInstall(Paths.get("/usr/local/MatrixRMI"), down);
        Event event = pull(probe).get(0);
        assertEquals(Event.Status.KO, event.getStatus());
        assertTrue(event.getMessage().contains("cannot connect"), event.getMessage());
    }
}
