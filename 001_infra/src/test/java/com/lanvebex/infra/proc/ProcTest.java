/*
 * Checks the /proc readers against the running JVM and against small files written in a temporary
 * folder. A snapshot of this process is printed as tab-separated text and as XML, and so is the
 * list of all processes. It also covers pid lookup by command line, big-endian unpacking of binary
 * fields, and parsing of meminfo, uptime and loadavg text. Mounts, network interfaces and disk
 * statistics are read from the host itself, so the tests need Linux.
 */
package com.lanvebex.infra.proc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

class ProcTest {

    @TempDir
    Path dir;

    /**
     * The JVM's own pid and user name, which the snapshot of this process must report.
     */
    static final int PID = (int) ProcessHandle.current().pid();
    static final String USER = System.getProperty("user.name");

    @Test
    void l5ProcessSnapshotsAsTextAndXml() throws Exception {
        ProcessSnapshot self = ProcessSnapshot.newInstance();
        // Fills the snapshot from this pid, and every write below prints what was read here.
        self.extract(PID);
        ByteArrayOutputStream text = new ByteArrayOutputStream();
        // Text output lists the requested pieces in the order given, separated by tabs, so it
        // begins with the pid and then the effective user.
        self.writeFormatedData(new String[] { "pid", "euser", "args" }, text);
        assertTrue(text.toString().startsWith(PID + "\t" + USER + "\t"), text.toString());
        assertTrue(text.toString().contains("java"), text.toString());
        // The Gid: line of /proc/self/status holds real, effective, saved and filesystem group
        // ids. After splitting on whitespace, index 0 is 'Gid:', so index 2 is the effective id.
        String egid = Files.readAllLines(Path.of("/proc/self/status")).stream().filter(l -> l.startsWith("Gid:")).findFirst().get().split("\\s+")[2];
        ByteArrayOutputStream gid = new ByteArrayOutputStream();
        self.writeFormatedData(new String[] { "egid" }, gid);
        assertEquals(egid, gid.toString().trim());

        ByteArrayOutputStream xml = new ByteArrayOutputStream();
        // The formatter writes one process element per process, so the output is wrapped in <all>
        // to parse as a single XML document.
        xml.write("<all>".getBytes());
        ProcessesSnapshot.newInstance().writeFormatedData(new ProcessSnapshot.Piece[] { ProcessSnapshot.Piece.pid, ProcessSnapshot.Piece.euser },
                xml, new ProcessesSnapshot.XmlFormater());
        xml.write("</all>".getBytes());
        NodeList processes = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(xml.toByteArray())).getElementsByTagName("process");
        boolean found = false;
        for (int i = 0; i < processes.getLength(); i++) {
            Element process = (Element) processes.item(i);
            // Each process element carries its pid as an attribute and each requested piece as a
            // child element of the same name.
            if (process.getAttribute("pid").equals("" + PID)) {
                found = true;
                assertEquals("" + PID, process.getElementsByTagName("pid").item(0).getTextContent());
                assertEquals(USER, process.getElementsByTagName("euser").item(0).getTextContent());
            }
        }
        assertTrue(found, xml.toString());

        ByteArrayOutputStream all = new ByteArrayOutputStream();
        self.writeFormatedData(all, new ProcessSnapshot.XmlFormater());
        // Writing every piece gives one closing tag per piece, so splitting on '</' yields one
        // more part than there are pieces.
        assertEquals(ProcessSnapshot.getPieces().length, all.toString().split("</").length - 1, all.toString());
        assertTrue(all.toString().contains("<lwp>!impl</lwp>"), all.toString());
        // Piece names are written as valid XML names: percentcpu appears, and no element name
        // starts with %.
        assertTrue(all.toString().contains("<percentcpu>") && !all.toString().contains("<%"), "XML names: " + all);

        // The pattern is a regular expression matched against each process command line. The JVM
        // running under the surefire test runner must be among the results.
        int[] pids = ProcessesSnapshot.newInstance().getProcessesPidsFromCommandLine(".*surefire.*");
        assertTrue(java.util.Arrays.stream(pids).anyMatch(p -> p == PID));
    }

    @Test
    void binaryFieldsAreReadBigEndian() {
        // Bytes are unsigned and most significant first. {1,2} gives 1×256+2 = 258, and {-1,-1}
        // gives 65535, not -1. The eight bytes 0,0,0,1,0,0,0,2 give 2^32+2 = 4294967298.
        assertEquals(258, Unpacker.unpackBinaryUnsignedShort(new byte[] { 1, 2 }));
        assertEquals(0xFFFFL, Unpacker.unpackBinaryUnsignedShort(new byte[] { -1, -1 }));
        assertEquals(4294967298L, Unpacker.unpackBinaryLongLong(new byte[] { 0, 0, 0, 1, 0, 0, 0, 2 }));
    }

    @Test
    void l6ProcReadersOnFilesMadeHere() throws Exception {
        Path meminfo = Files.write(dir.resolve("meminfo"), "MemTotal:        1000 kB\nMemFree:          200 kB\nCached:            50 kB\nShmem:             10 kB\n".getBytes());
        // The path is a static field, so every ProcMeminfo made afterwards in this JVM reads the
        // temporary file.
        ProcMeminfo.PROC_MEMINFO_PATH = meminfo.toString();
        ProcMeminfo mem = new ProcMeminfo().scan();
        assertEquals(1000L, mem.get("MemTotal"));
        // compute evaluates the expression over the scanned kB values: 200 + 50 - 10 = 240.
        assertEquals(240, mem.compute("MemFree + Cached - Shmem"));

        ProcUptime.PROC_UPTIME_PATH = Files.write(dir.resolve("uptime"), "1234.50 2000.25\n".getBytes()).toString();
        ProcUptime uptime = new ProcUptime().scan();
        assertEquals(1234.5, uptime.uptime);
        assertEquals(2000.25, uptime.idle);

        // A loadavg line holds three averages, running/total tasks and the last pid. Here '2/345'
        // means 2 tasks running out of 345.
        LoadAvgParser.LoadAvg load = LoadAvgParser.parse("0.50 0.40 0.30 2/345 6789\n");
        assertEquals(0.5f, load.loadavg1m);
        assertEquals(2, load.runningTasks);
        assertEquals(345, load.countTasks);
        // With only two averages the line does not match the expected form, and parse returns
        // null.
        assertNull(LoadAvgParser.parse("0.50 0.40 2/345 6789"));

        // this machine's own files
        assertTrue(new ProcMounts.MountsStats().scan().size() > 0);
        // extract must run before the interface count and names are read. The loopback interface
        // lo is expected among them.
        ProcNetDev net = new ProcNetDev();
        net.extract();
        boolean loopback = false;
        for (int i = 0; i < net.getInterfacesNumber(); i++)
            loopback |= net.getInterfaceName(i).equals("lo");
        assertTrue(loopback);
        assertFalse(new ProcDiskStat.DevicesStats().scan().isEmpty());
    }
}
