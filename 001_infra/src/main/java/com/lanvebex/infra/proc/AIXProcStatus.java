/*
 * Reads the binary status file of one process under /proc into fields, taking each value in the
 * file's order and width through the inherited Unpacker helpers, and exposes every field through a
 * getter. extract must run before the getters; until then the numbers are zero and the array slots
 * hold null. A missing file sets only pr_stat to 5 and leaves every other field as it was.
 */
package com.lanvebex.infra.proc;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.math.BigInteger;

public class AIXProcStatus extends Unpacker {

	/**
	 * The path is built as prefix + pid + "/" + name, so pid 42 reads /proc/42/status.
	 */
	protected static String STATFILEPREFIX = "/proc/";
	protected static String STATFILENAME = "status";
	protected int pid;

	long pr_flag;
	long pr_flag2;
	long pr_flags;
	long pr_nlwp;
	byte pr_stat;
	byte pr_dmodel;
	/**
	 * Each of these arrays holds four 8-byte words, filled in index order by extract. Its getter
	 * returns this same array, so a caller that changes it changes the stored values.
	 */
	BigInteger[] pr_sigpend = new BigInteger[4];

	BigInteger pr_brkbase;
	BigInteger pr_brksize;
	BigInteger pr_stkbase;

	BigInteger pr_stksize;
	BigInteger pr_pid;
	BigInteger pr_ppid;
	BigInteger pr_pgid;
	BigInteger pr_sid;

	long pr_utime;
	long pr_stime;
	long pr_cutime;
	long pr_cstime;
	BigInteger[] pr_sigtrace = new BigInteger[4];
	BigInteger[] pr_flttrace = new BigInteger[4];

	long pr_sysentry_offset;
	long pr_sysexit_offset;

	/**
	 * Each getBytes call moves the stream forward, so the reads must keep the file's order and
	 * sizes; widening or dropping one shifts every later field. Offsets: four 4-byte words end at
	 * 16, two bytes and six padding bytes reach 24, pr_sigpend ends at 56, and the next eight
	 * 8-byte values end at 120. After them come four time structures, whose width
	 * unpackTimeStruc64 decides.
	 */
	public void extract(int pid) throws IOException, FileNotFoundException {

		File f = new File(STATFILEPREFIX + pid + "/" + STATFILENAME);
		if (!f.exists()) {
			// With no status file for this pid, the state byte becomes 5, which
			// AIXProcessSnapshot.getS shows as "Z". Nothing is read, and no other field is
			// cleared.
			pr_stat = 5;
			return;
		}

		FileInputStream fis = new FileInputStream(f);
		BufferedInputStream binstr = new BufferedInputStream(fis);

		pr_flag = unpackBinaryUnsignedInt(getBytes(binstr, 4));
		pr_flag2 = unpackBinaryUnsignedInt(getBytes(binstr, 4));
		pr_flags = unpackBinaryUnsignedInt(getBytes(binstr, 4));
		pr_nlwp = unpackBinaryUnsignedInt(getBytes(binstr, 4));
		// These two single-byte fields bring the offset from 16 to 18, and the six skipped bytes
		// below to 24, so the following 8-byte fields start on an 8-byte boundary.
		pr_stat = unpackChar(getBytes(binstr, 1));
		pr_dmodel = unpackChar(getBytes(binstr, 1));
		// skip padding
		getBytes(binstr, 6);
		pr_sigpend[0] = unpackBinaryUnsignedLongIntForLong(getBytes(binstr, 8));
		pr_sigpend[1] =unpackBinaryUnsignedLongIntForLong(getBytes(binstr, 8));
		pr_sigpend[2] = unpackBinaryUnsignedLongIntForLong(getBytes(binstr, 8));;
		pr_sigpend[3] = unpackBinaryUnsignedLongIntForLong(getBytes(binstr, 8));;

		pr_brkbase = unpackBinaryUnsignedLongIntForLong(getBytes(binstr, 8));
		pr_brksize = unpackBinaryUnsignedLongIntForLong(getBytes(binstr, 8));
		pr_stkbase = unpackBinaryUnsignedLongIntForLong(getBytes(binstr, 8));

		pr_stksize = unpackBinaryUnsignedLongIntForLong(getBytes(binstr, 8));
		pr_pid = unpackBinaryUnsignedLongIntForLong(getBytes(binstr, 8));
		pr_ppid = unpackBinaryUnsignedLongIntForLong(getBytes(binstr, 8));
		pr_pgid = unpackBinaryUnsignedLongIntForLong(getBytes(binstr, 8));
		pr_sid = unpackBinaryUnsignedLongIntForLong(getBytes(binstr, 8));

		// These four read through binstr directly rather than through getBytes, so they consume
		// however many bytes unpackTimeStruc64 takes.
		pr_utime = unpackTimeStruc64(binstr);
		pr_stime = unpackTimeStruc64(binstr);
		pr_cutime = unpackTimeStruc64(binstr);
		pr_cstime = unpackTimeStruc64(binstr);

		pr_sigtrace[0] = unpackBinaryUnsignedLongIntForLong(getBytes(binstr, 8));
		pr_sigtrace[1] = unpackBinaryUnsignedLongIntForLong(getBytes(binstr, 8));
		pr_sigtrace[2] = unpackBinaryUnsignedLongIntForLong(getBytes(binstr, 8));
		pr_sigtrace[3] = unpackBinaryUnsignedLongIntForLong(getBytes(binstr, 8));

		pr_flttrace[0] = unpackBinaryUnsignedLongIntForLong(getBytes(binstr, 8));
		pr_flttrace[1] = unpackBinaryUnsignedLongIntForLong(getBytes(binstr, 8));
		pr_flttrace[2] = unpackBinaryUnsignedLongIntForLong(getBytes(binstr, 8));
		pr_flttrace[3] = unpackBinaryUnsignedLongIntForLong(getBytes(binstr, 8));

		// Two 4-byte values end the read; any bytes after them in the file stay unread.
		pr_sysentry_offset = unpackBinaryUnsignedInt(getBytes(binstr, 4));
		pr_sysexit_offset = unpackBinaryUnsignedInt(getBytes(binstr, 4));

		// Closing fis also ends use of binstr, which only buffers it.
		fis.close();
	}

	public long getPr_flag() {
		return pr_flag;
	}

	public long getPr_flag2() {
		return pr_flag2;
	}

	long getPr_flags() {
		return pr_flags;
	}

	public long getPr_nlwp() {
		return pr_nlwp;
	}

	public byte getPr_stat() {
		return pr_stat;
	}

	public byte getPr_dmodel() {
		return pr_dmodel;
	}

	public BigInteger[] getPr_sigpend() {
		return pr_sigpend;
	}

	public BigInteger getPr_brkbase() {
		return pr_brkbase;
	}

	public BigInteger getPr_brksize() {
		return pr_brksize;
	}

	public BigInteger getPr_stkbase() {
		return pr_stkbase;
	}

	public BigInteger getPr_stksize() {
		return pr_stksize;
	}

	public BigInteger getPr_pid() {
		return pr_pid;
	}

	public BigInteger getPr_ppid() {
		return pr_ppid;
	}

	public BigInteger getPr_pgid() {
		return pr_pgid;
	}

	public BigInteger getPr_sid() {
		return pr_sid;
	}

	public long getPr_utime() {
		return pr_utime;
	}

	public long getPr_stime() {
		return pr_stime;
	}

	public long getPr_cutime() {
		return pr_cutime;
	}

	public long getPr_cstime() {
		return pr_cstime;
	}

	public BigInteger[] getPr_sigtrace() {
		return pr_sigtrace;
	}

	public BigInteger[] getPr_flttrace() {
		return pr_flttrace;
	}

	public long getPr_sysentry_offset() {
		return pr_sysentry_offset;
	}

	public long getPr_sysexit_offset() {
		return pr_sysexit_offset;
	}
}
