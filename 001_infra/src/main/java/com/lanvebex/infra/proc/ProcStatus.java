/*
 * Reads the Linux status file of one process and keeps the integer values from its Uid and Gid
 * lines. extract walks the file line by line through inherited Unpacker helpers, splits each line
 * into byte fields, matches the first field as a header, and parses the rest into uid or gid. The
 * getters index those arrays, so extract must succeed first.
 */
package com.lanvebex.infra.proc;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Iterator;
import java.util.Vector;

public class ProcStatus
        extends Unpacker {
    protected static String STATFILEPREFIX = "/proc/";
    protected static String STATFILENAME = "status";
    protected static String LINEID_NAME = "Name";
    protected static String LINEID_STATE = "State";
    protected static String LINEID_SLEEPAVG = "SleepAVG";
    protected static String LINEID_TGID = "Tgid";
    protected static String LINEID_PID = "Pid";
    protected static String LINEID_PPID = "PPid";
    protected static String LINEID_TRACERPID = "TracerPid";
    protected static String LINEID_UID = "Uid";
    protected static String LINEID_GID = "Gid";
    protected static String LINEID_FDSIZE = "FDSize";
    protected static String LINEID_GROUPS = "Groups";
    protected static String LINEID_THREADS = "Threads";
    protected static String LINEID_SIGQ = "SigQ";
    protected static String LINEID_SIGPND = "SigPnd";
    protected static String LINEID_SHDPND = "ShdPnd";
    protected static String LINEID_SIGBLK = "SigBlk";
    protected static String LINEID_SIGIGN = "SigIgn";
    protected static String LINEID_SIGCGT = "SigCgt";
    protected static String LINEID_CAPINH = "CapInh";
    protected static String LINEID_CAPPRM = "CapPrm";
    protected static String LINEID_CAPEFF = "CapEff";
    protected static String LINEID_CPUS_ALLOWED = "Cpus_allowed";
    protected static String LINEID_MEMS_ALLOWED = "Mems_allowed";
    protected int pid;
    /**
     * Stays null until extract meets a Uid line; gid follows the same rule.
     */
    int[] uid;
    int[] gid;

    public void extract(int pid)
            throws IOException, FileNotFoundException {
        // For pid 42 this gives "/proc/42/status".
        String filepath = STATFILEPREFIX + pid + "/" + STATFILENAME;
        File proc = new File(filepath);
        FileInputStream stream = new FileInputStream(proc);
        BufferedInputStream bis = new BufferedInputStream(stream);


        int correctlyReadFields = 0;
        String lineHeader = null;
        do {
            Vector<byte[]> unpacked = new Vector<byte[]>();

            // Collects the byte fields of one line until the inherited end-of-line or
            // end-of-stream flag is set.
            do {
                byte[] field = getBytes(bis, 0, 9);
                // Empty fields are dropped, so only real values reach the header and parse steps.
                if (field.length > 0) {
                    unpacked.add(field);
                }
            } while ((!this.endOfLineReached) && (!this.endOfStreamReached));


            if (unpacked.size() > 0) {
                lineHeader = unpackString(unpacked.remove(0));
                // Strips the header's last character, so "Uid:" becomes "Uid" and can match
                // LINEID_UID.
                lineHeader = lineHeader.substring(0, lineHeader.length() - 1);

                if (lineHeader.equals(LINEID_UID)) {
                    extractUid(unpacked);
                    correctlyReadFields++;
                } else if (lineHeader.equals(LINEID_GID)) {
                    extractGid(unpacked);
                    correctlyReadFields++;
                }
            }
            // Stops reading once two wanted lines have been handled, so the rest of the file is
            // skipped.
            if (correctlyReadFields >= 2) {
                break;
            }
        } while (!this.endOfStreamReached);

        stream.close();
    }

    /**
     * Parses every field in order with Integer.parseInt, so a non-numeric field throws
     * NumberFormatException, and an empty vector gives an empty array.
     */
    protected int[] extractInts(Vector<byte[]> fields) {
        Iterator<byte[]> iterator = fields.iterator();
        int[] res = new int[fields.size()];
        int idx = 0;

        while (iterator.hasNext()) {
            byte[] bytes = iterator.next();
            res[(idx++)] = Integer.parseInt(unpackString(bytes));
        }
        return res;
    }

    protected void extractUid(Vector<byte[]> fields) {
        uid = extractInts(fields);
    }

    protected void extractGid(Vector<byte[]> fields) {
        gid = extractInts(fields);
    }

    /**
     * Throws NullPointerException if no Uid line was read, or ArrayIndexOutOfBoundsException if
     * the line held fewer values than the index asked for. The other getters read positions 1 to 3
     * of the same array, or of gid.
     */
    public int getUid() {
        return uid[0];
    }

    public int getEuid() {
        return uid[1];
    }

    public int getSuid() {
        return uid[2];
    }

    public int getFsuid() {
        return uid[3];
    }

    public int getGid() {
        return gid[0];
    }

    public int getEgid() {
        return gid[1];
    }

    public int getSgid() {
        return gid[2];
    }

    public int getFsgid() {
        return gid[3];
    }
}
