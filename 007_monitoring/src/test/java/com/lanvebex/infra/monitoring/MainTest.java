/*
 * End-to-end tests that run the agent's Main, and some of its other entry points, in separate JVMs
 * through AgentRun, all in one JUnit temp directory holding the cfg file, events, log and stdout.
 * Most tests first run a -setProbe command that exits after writing the cfg file, then start the
 * agent on that file. A few steps run in this JVM instead (Main.init, DynamicKeystoreInjection).
 * The exit codes the tests expect are 0 for success, 2 for malformed arguments and 1 for an
 * unknown probe.
 */
package com.lanvebex.infra.monitoring;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanvebex.infra.monitoring.forcedrecheck.JMXPullProbeClient;
import com.lanvebex.infra.scrambling.KeyStore;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MainTest {

    /**
     * A fresh directory per test; AgentRun also uses it as the child's working directory and
     * java.io.tmpdir, so the log and stdout land here.
     */
    @TempDir
    Path dir;

    String cfg() {
        return dir.resolve("agent.cfg").toString();
    }

    static int count(String text, String part) {
        // A limit of -1 keeps trailing empty pieces, so occurrences equal pieces minus one: "aXbX"
        // split on "X" gives "a", "b" and "" for a count of 2. Pattern.quote makes quotes and dots
        // in part literal.
        return text.split(Pattern.quote(part), -1).length - 1;
    }

    @Test
    void a1RunAppendsEventsAndStopsOnMonitorShut() throws Exception {
        AgentRun agent = new AgentRun(dir);
        assertEquals(0, agent.run("-cfg", cfg(), "-setProbe", "MonitoringAgentProbe", "self"));
        Path events = dir.resolve("events.xml");
        // Writing content before the start lets the test check below that the agent appends rather
        // than overwrites.
        Files.write(events, "<CommonBaseEvent/>\n".getBytes());

        agent.start("-cfg", cfg(), "-o", events.toString(), "-pullPeriod", "30");
        assertTrue(AgentRun.waitFor(events, "component=\"healthCheck\"", 60), agent.log());
        assertEquals(0, agent.stop());

        String written = new String(Files.readAllBytes(events));
        assertTrue(written.startsWith("<CommonBaseEvent/>\n<CommonBaseEvent "), "appended");
        assertTrue(written.contains("instanceId=\"self\""));
        assertTrue(written.matches("(?s).*<extendedDataElements name=\"period\" type=\"string\">\\s*<values>30</values>.*"), "-pullPeriod reaches the agent");
        // The agent is expected to delete the shutdown file that stop() wrote.
        assertFalse(Files.exists(dir.resolve("monitorShut.txt")));
    }

    @Test
    void a2HelpPrintsOptionsAndStartsNothing() throws Exception {
        AgentRun agent = new AgentRun(dir);
        assertEquals(0, agent.run("-cfg", cfg(), "-help"));
        assertTrue(agent.stdout().contains("-setProbe"), agent.stdout());
        // -help must leave out the hidden options, which only -helpHidden lists.
        assertFalse(agent.stdout().contains("pullPeriod"), "hidden option");
        assertFalse(agent.log().contains("Adding pull source"), agent.log());

        assertEquals(0, agent.run("-cfg", cfg(), "-helpHidden"));
        assertTrue(agent.stdout().contains("pullPeriod"), agent.stdout());

        assertEquals(0, agent.run("-cfg", cfg(), "-version"));
        assertFalse(agent.log().contains("Adding pull source"), agent.log());
    }

    @Test
    void a3KeystoreSetkeyIsMergedAtNextStartAndDelkeyRemoves() throws Exception {
        AgentRun agent = new AgentRun(dir);
        String ks = dir.resolve("ks.xml").toString();
        assertEquals(0, agent.run("-cfg", cfg(), "-setProbe", "MonitoringAgentProbe", "self"));
        // with debug logging, which lists the arguments
        Path debug = Files.writeString(dir.resolve("debug.xml"), new String(Files.readAllBytes(AgentRun.INSTALL.resolve("resources/monitoring/logback.xml")))
                .replace("level=\"INFO\"", "level=\"DEBUG\""));
        // Goes into the command after AgentRun's own setting of the same property, pointing at the
        // DEBUG copy.
        agent.jvmOptions.add("-Dlogback.configurationFile=" + debug);
        assertEquals(0, agent.run("-cfg", cfg(), "-keystore", ks, "-setkey", "db", "scott", "tiger"));
        agent.jvmOptions.clear();
        // For this command the arguments are 0 -cfg, 1 cfg, 2 -keystore, 3 ks, 4 -setkey, 5 db, 6
        // login, 7 password, so arg[7] must be logged masked and the password text must not
        // appear.
        assertTrue(agent.log().contains("arg[7]=****") && !agent.log().contains("tiger"), agent.log());
        // -setkey writes into the ".temp" dump, not into the keystore itself.
        KeyStore temp = new KeyStore(ks + ".temp");
        temp.load();
        assertEquals("scott", temp.getLogin("db"));

        // -maxPullRequest 1 makes this run end on its own; at its start the agent merges the dump
        // into ks.xml and deletes the dump.
        assertEquals(0, agent.run("-cfg", cfg(), "-keystore", ks, "-o", dir.resolve("ev.xml").toString(), "-maxPullRequest", "1"));
        assertFalse(Files.exists(dir.resolve("ks.xml.temp")));
        KeyStore merged = new KeyStore(ks);
        merged.load();
        assertEquals("tiger", new String(merged.getPassword("db")));

        assertEquals(0, agent.run("-cfg", cfg(), "-keystore", ks, "-delkey", "db"));
        // Loading the same object again reads the file as -delkey left it.
        merged.load();
        assertFalse(merged.getStoredServices().contains("db"));
    }

    @Test
    void a4CfgCommandsEditTheCfgFile() throws Exception {
        AgentRun agent = new AgentRun(dir);
        assertEquals(0, agent.run("-cfg", cfg(), "-setVar", "root", "/opt"));
        // The second -setVar replaces the first value, so -showCfg shows /srv.
        assertEquals(0, agent.run("-cfg", cfg(), "-setVar", "root", "/srv"));
        assertEquals(0, agent.run("-cfg", cfg(), "-setVar", "pids", "$(root)/pids"));
        assertEquals(0, agent.run("-cfg", cfg(), "-setProbe", "ProcessProbe", "db", "ProcessProbe.db",
                "monitoringProcessPidPath=$(pids)/db.pid", "period:1m30s", "active:false", "condition:x"));

        assertEquals(0, agent.run("-cfg", cfg(), "-showCfg"));
        String shown = agent.stdout();
        assertTrue(shown.contains("name:root value:/srv"), shown);
        assertTrue(shown.contains("name:ProcessProbe subject:db instance:ProcessProbe.db active:false"), shown);
        // period:1m30s is shown as 90.
        assertTrue(shown.contains("period:90"), shown);
        assertTrue(shown.contains("monitoringProcessPidPath=$(pids)/db.pid"), shown);

        assertEquals(0, agent.run("-cfg", cfg(), "-showEvalCfg"));
        // -showEvalCfg expands variables in turn: $(pids) becomes $(root)/pids, then /srv/pids,
        // giving /srv/pids/db.pid, while -showCfg above keeps the raw text.
        assertTrue(agent.stdout().contains("monitoringProcessPidPath=/srv/pids/db.pid"), agent.stdout());

        assertEquals(0, agent.run("-cfg", cfg(), "-rmVar", "root"));
        assertEquals(0, agent.run("-cfg", cfg(), "-rmProbe", "ProcessProbe", "db"));
        assertEquals(0, agent.run("-cfg", cfg(), "-showCfg"));
        assertFalse(agent.stdout().contains("name:root"), agent.stdout());
        assertFalse(agent.stdout().contains("ProcessProbe"), agent.stdout());
    }

    @Test
    void a4LiveChangesAndA7ForcedPullReachTheRunningAgent() throws Exception {
        AgentRun agent = new AgentRun(dir);
        assertEquals(0, agent.run("-cfg", cfg(), "-setProbe", "MonitoringAgentProbe", "self"));
        Path events = dir.resolve("events.xml");
        AgentRun running = new AgentRun(dir);
        // The running agent gets a loopback JMX port without authentication or SSL, and the test
        // waits for its log to report the JMX server before sending live changes.
        running.jvmOptions.add("-Dcom.sun.management.jmxremote.port=5099");
        running.jvmOptions.add("-Dcom.sun.management.jmxremote.host=127.0.0.1");
        running.jvmOptions.add("-Dcom.sun.management.jmxremote.authenticate=false");
        running.jvmOptions.add("-Dcom.sun.management.jmxremote.ssl=false");
        running.start("-cfg", cfg(), "-o", events.toString());
        try {
            assertTrue(AgentRun.waitFor(dir.resolve("MonitoringAgent.log"), "JMX server is running", 60), running.log());

            assertEquals(0, agent.run("-cfg", cfg(), "-setProbe", "MonitoringAgentProbe", "live", "period:2s"));
            assertTrue(agent.stdout().contains("Operaton status: Successful"), agent.stdout());
            assertTrue(AgentRun.waitFor(events, "instanceId=\"live\"", 60), running.log());
            // setting an instance that runs replaces it
            assertEquals(0, agent.run("-cfg", cfg(), "-setProbe", "MonitoringAgentProbe", "live", "period:3s"));
            assertTrue(agent.stdout().contains("Operaton status: Successful"), agent.stdout());

            // mistakes fail the command, not the running agent
            agent.run("-cfg", cfg(), "-setProbe", "NoSuchProbe", "x");
            assertTrue(agent.stdout().contains("Operaton status: Failed"), agent.stdout());
            // -rmProbe exits 0 even when the running agent answers Failed.
            assertEquals(0, agent.run("-cfg", cfg(), "-rmProbe", "NoSuchProbe", "x"));
            assertEquals(0, agent.run("-cfg", cfg(), "-rmProbe", "MonitoringAgentProbe", "notInTheCfg"));
            assertTrue(agent.stdout().contains("Operaton status: Failed"), agent.stdout());

            String before = new String(Files.readAllBytes(events));
            assertEquals(0, agent.runClass(JMXPullProbeClient.class.getName(), "MonitoringAgentProbe.self"));
            // The forced pull must add at least one more "self" event; an unknown instance makes
            // the client exit 1.
            assertTrue(count(new String(Files.readAllBytes(events)), "instanceId=\"self\"") > count(before, "instanceId=\"self\""));
            assertEquals(1, agent.runClass(JMXPullProbeClient.class.getName(), "Unknown.self"));

            assertEquals(0, agent.run("-cfg", cfg(), "-rmProbe", "MonitoringAgentProbe", "live"));
            assertTrue(agent.stdout().contains("Operaton status: Successful"), agent.stdout());
            // a pull under way may still be written; a schedule that runs on would pull twice in 7 s
            Thread.sleep(4000);
            int live = count(new String(Files.readAllBytes(events)), "instanceId=\"live\"");
            Thread.sleep(7000);
            // After removal the test waits 4 s for a pull already under way, then 7 s more; at
            // period 3 s a schedule still running would write at least two events in that window.
            assertEquals(live, count(new String(Files.readAllBytes(events)), "instanceId=\"live\""), "removed probe still pulled");
        } finally {
            // Stopping in finally ends the agent JVM even when an assertion above fails.
            assertEquals(0, running.stop());
        }
    }

    /** The status of a GET through the JVM's default HTTPS settings, which -allowselfsignedcertificates sets. */
    static int get(String host, int port) throws Exception {
        // Uses the JVM's default HTTPS socket factory and hostname check, which Main.init changes
        // for the whole process.
        return ((javax.net.ssl.HttpsURLConnection) new java.net.URL("https://" + host + ":" + port + "/").openConnection()).getResponseCode();
    }

    @Test
    void a1SelfSignedCertificatesAreTakenForTheHostTheyName() throws Exception {
        Path p12 = dir.resolve("tls.p12");
        // keytool creates a self-signed key pair whose certificate names localhost in both CN and
        // SAN.
        assertEquals(0, new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "s", "-keyalg", "RSA",
                "-dname", "CN=localhost", "-ext", "SAN=dns:localhost", "-storetype", "PKCS12", "-keystore", p12.toString(),
                "-storepass", "changeit", "-keypass", "changeit").inheritIO().start().waitFor());
        java.security.KeyStore keys = java.security.KeyStore.getInstance("PKCS12");
        keys.load(Files.newInputStream(p12), "changeit".toCharArray());
        javax.net.ssl.KeyManagerFactory managers = javax.net.ssl.KeyManagerFactory.getInstance("SunX509");
        managers.init(keys, "changeit".toCharArray());
        javax.net.ssl.SSLContext tls = javax.net.ssl.SSLContext.getInstance("TLS");
        tls.init(managers.getKeyManagers(), null, null);
        // Port 0 lets the system pick a free port, read back below.
        com.sun.net.httpserver.HttpsServer server = com.sun.net.httpserver.HttpsServer.create(new java.net.InetSocketAddress("127.0.0.1", 0), 0);
        server.setHttpsConfigurator(new com.sun.net.httpserver.HttpsConfigurator(tls));
        server.createContext("/", exchange -> {
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
        });
        server.start();
        try {
            int port = server.getAddress().getPort();
            Main.init();
            assertEquals(204, get("localhost", port));
            java.io.IOException wrongHost = org.junit.jupiter.api.Assertions.assertThrows(java.io.IOException.class, () -> get("127.0.0.1", port));
            assertTrue(wrongHost.getMessage().contains("hostname wrong"), wrongHost.getMessage());
        } finally {
            server.stop(0);
        }
    }

    @Test
    void a5OaConfigReadsProbeInstancesAndCredentials() throws Exception {
        Path oa = Files.createDirectories(dir.resolve("oa"));
        // One valid instance, one entry with too few words, and one credential pair.
        Files.write(oa.resolve("OA_addVMRole_MonitoringAgent_1.txt"), String.join("\n",
                "monitoring_probe.fromOA=MonitoringAgentProbe oa period:20s",
                "monitoring_probe.bad=MonitoringAgentProbe",
                "monitoring_credential.db.login=scott",
                "monitoring_credential.db.password=tiger").getBytes());
        AgentRun agent = new AgentRun(dir);
        assertEquals(0, agent.run("-cfg", cfg(), "-setProbe", "MonitoringAgentProbe", "fromCfg"));
        String ks = dir.resolve("ks.xml").toString();
        Path events = dir.resolve("events.xml");
        // The OA instances are added beside those of the cfg file, and -maxPullRequest 1 ends the
        // run after a pull.
        assertEquals(0, agent.run("-cfg", cfg(), "-oaConfig", oa.toString(), "-keystore", ks, "-o", events.toString(), "-maxPullRequest", "1"));

        assertTrue(new String(Files.readAllBytes(events)).contains("instanceId=\"oa\""));
        assertTrue(new String(Files.readAllBytes(events)).contains("instanceId=\"fromCfg\""), "beside the cfg file's instances");
        // The bad entry is only logged; the run still exits 0.
        assertTrue(agent.log().contains("bad OA probe instance monitoring_probe.bad"), agent.log());
        KeyStore keyStore = new KeyStore(ks);
        keyStore.load();
        assertEquals("scott", keyStore.getLogin("db"));

        // a changed password, for as many services, is injected at run time
        Files.write(oa.resolve("OA_addVMRole_MonitoringAgent_1.txt"), String.join("\n",
                "monitoring_credential.db.login=scott",
                "monitoring_credential.db.password=lion").getBytes());
        // Injection runs in this JVM, so the MonitoringKeyStore singleton needs the keystore path
        // first.
        com.lanvebex.infra.monitoring.probe.MonitoringKeyStore.getInstance().setKeystorePath(ks);
        assertTrue(new com.lanvebex.infra.monitoring.dynamic_conf.DynamicKeystoreInjection().getAndInjectNewKeys(oa));
        keyStore = new KeyStore(ks);
        keyStore.load();
        assertEquals("lion", new String(keyStore.getPassword("db")));
    }

    @Test
    void a9DynamicConfigurationOverTcpAndXmlUntilStop() throws Exception {
        AgentRun parser = new AgentRun(dir);
        // a value the parser refuses, in the XML file and over TCP: logged or answered ko, the parser goes on
        Path xml = Files.write(dir.resolve("conf.xml"), "<pullPeriod><v value=\"abc\"/></pullPeriod>".getBytes());
        // The port depends on this JVM's pid, e.g. pid 12345 gives 35345; it always falls in 35000
        // to 35999.
        int port = 35000 + (int) (ProcessHandle.current().pid() % 1000);
        parser.startClass("com.lanvebex.infra.monitoring.agent.MonitoringAgentDynamicConfigurationParser",
                "-tcpPort", "" + port, "-xmlConfiguration", xml.toString());
        // A refused value is answered "ko" and the parser keeps serving, as the next "ok" shows.
        assertEquals("ko", TcpClient.send(port, "-pullPeriod abc"));
        assertEquals("ok", TcpClient.send(port, "-pullPeriod 10"));
        assertTrue(TcpClient.send(port, "-unknownOption").endsWith("ko"));
        assertEquals("ok", TcpClient.send(port, "-stop"));
        assertEquals(0, parser.waitForExit());

        // A <stop/> element in the XML file also ends the parser, with exit 0.
        Files.write(xml, "<stop/>".getBytes());
        assertEquals(0, parser.runClass("com.lanvebex.infra.monitoring.agent.MonitoringAgentDynamicConfigurationParser",
                "-tcpPort", "" + port, "-xmlConfiguration", xml.toString()));
    }

    @Test
    void missingOptionValuesAndUnknownProbeStopTheAgent() throws Exception {
        AgentRun agent = new AgentRun(dir);
        // Missing or malformed option values give exit 2, while an unknown probe gives exit 1
        // along with a logged message.
        assertEquals(2, agent.run("-cfg", cfg(), "-setProbe", "MonitoringAgentProbe"));
        assertEquals(2, agent.run("-cfg", cfg(), "-setProbe", "MonitoringAgentProbe", "s", "inst", "notAParameter"));
        assertEquals(2, agent.run("-cfg", cfg(), "-o"));
        assertEquals(1, agent.run("-cfg", cfg(), "-setProbe", "NoSuchProbe", "s"));
        assertTrue(agent.log().contains("No matching probe definition found for probe name=NoSuchProbe"), agent.log());
    }
}
