/*
 * Fills the UnixProcessSnapshot accessors for one AIX process from two per-process readers.
 * extract loads a ProcPsinfo record and then the AIXProcStatus record for the same pid, and every
 * getter reads from those stored objects. Getters therefore give meaningful values only after
 * extract, as of that call. Most values come from ProcPsinfo and are turned into text by string
 * concatenation; the state letter comes from AIXProcStatus. Accessors with no source here return
 * null, or zero for the numeric ones, and extractUptime does nothing.
 */
package com.lanvebex.infra.proc;

import java.io.IOException;

public class AIXProcessSnapshot extends UnixProcessSnapshot {

	/**
	 * Both readers are created once per snapshot and are overwritten in place by each extract
	 * call.
	 */
	ProcPsinfo procPsinfo = new ProcPsinfo();
	AIXProcStatus procStatus = new AIXProcStatus();

	/**
	 * Package-private, so snapshots are created only from within this package.
	 */
	AIXProcessSnapshot() {

	}

	@Override
	public void extract(int processID) throws IOException {
		// psinfo is read first; if it throws, the status record is not read and keeps its earlier
		// values.
		procPsinfo.extract(processID);
		procStatus.extract(processID);
	}

	@Override
	protected long getCpuSeconds() {
		return 0l;
	}

	@Override
	protected void extractUptime() throws IOException {

	}

	@Override
	protected void extractTtyName(int pid) throws IOException {
		// Takes the tty device from the psinfo record loaded by extract, not from the pid
		// argument. Concatenation with "" turns a null into the text "null".
		this.ttyName = ""+ procPsinfo.getPr_ttydev();
	}

	@Override
	protected float getPercentCpuFloat() {
		return 0;
	}

	@Override
	protected String getPercentcpu() {
		return null;
	}

	@Override
	protected String getPercentmem() {
		return null;
	}

	@Override
	protected String getArgs() {
		return ""+procPsinfo.getPr_psargs();
	}

	@Override
	protected String getBlocked() {
		return null;
	}

	@Override
	protected String getBsdstart() {
		return ""+procPsinfo.getPr_start();
	}

	@Override
	protected String getBsdtime() {
		return ""+procPsinfo.getPr_time();
	}

	/**
	 * Appends the decimal value of 0x30 plus each byte, not a character. For example, bytes {1, 2}
	 * give 49 and 50, so the result is "4950", and a byte of -1 gives 47.
	 */
	protected String byteArrayToHexString(byte[] b) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < b.length; i++) {
			sb.append(0x30+b[i]);
		}
		return sb.toString();
	}

	@Override
	protected String getCaught() {
		return null;
	}

	@Override
	protected String get_class() {
		return null;
	}

	@Override
	protected String getComm() {
		return ""+procPsinfo.getPr_fname();
	}

	@Override
	protected String getEgid() {
		return ""+procPsinfo.getPr_egid();
	}

	@Override
	protected String getEip() {
		return null;
	}

	@Override
	protected String getEsp() {
		return null;
	}

	@Override
	protected String getEtime() {
		// Uses the same pr_time as getBsdtime and getStart_time.
		return ""+procPsinfo.getPr_time();
	}

	@Override
	protected String getEuid() {
		return ""+procPsinfo.getPr_euid();
	}

	@Override
	protected String getEuser() {
		return null;
	}

	@Override
	protected String getF() {
		return null;
	}

	@Override
	protected String getFgid() {
		return null;
	}

	@Override
	protected String getFgroup() {
		return null;
	}

	@Override
	protected String getFname() {
		// Same source as getComm, but without the concatenation, so a null name comes back as null
		// here where getComm gives "null".
		return procPsinfo.getPr_fname();
	}

	@Override
	protected String getFuid() {
		return null;
	}

	@Override
	protected String getFuser() {
		return null;
	}

	@Override
	protected String getIgnored() {
		return null;
	}

	@Override
	protected String getLabel() {
		return null;
	}

	@Override
	protected String getLstart() {
		return ""+procPsinfo.getPr_start();
	}

	@Override
	protected String getLwp() {
		return null;
	}

	@Override
	protected String getNi() {
		return null;
	}

	@Override
	protected String getNlwp() {
		return ""+procPsinfo.getPr_nlwp();
	}

	@Override
	protected String getNwchan() {
		return null;
	}

	@Override
	protected String getPending() {
		return null;
	}

	@Override
	protected String getPgid() {
		return ""+procPsinfo.getPr_pgid();
	}

	@Override
	protected String getPid() {
		return ""+procPsinfo.getPr_pid();
	}

	@Override
	protected String getPpid() {
		return ""+procPsinfo.getPr_ppid();
	}

	@Override
	protected String getPsr() {
		return null;
	}

	@Override
	protected String getRgid() {
		return null;
	}

	@Override
	protected String getRgroup() {
		return null;
	}

	@Override
	protected String getRss() {
		return ""+procPsinfo.getPr_rssize();
	}

	@Override
	protected String getRtprio() {
		return null;
	}

	@Override
	protected String getRuid() {
		return null;
	}

	@Override
	protected String getRuser() {
		return null;
	}

	@Override
	protected String getS() {
		// Maps the status state byte to one letter. 5 is also what extract stores when the status
		// file is missing, so a vanished process reads as "Z". Values 1 to 3, and any code not
		// listed, give "?".
		switch (procStatus.getPr_stat()) {
		case 0 : return "O";
		case 4 : return "I";
		case 5 : return "Z";
		case 6 : return "T";
		case 7 : return "A";
		case 8 : return "W";
		default:
			return "?";
		}
	}

	@Override
	protected String getSched() {
		return null;
	}

	@Override
	protected String getSess() {
		return ""+procPsinfo.getPr_sid();
	}

	@Override
	protected String getSgi_p() {
		return null;
	}

	@Override
	protected String getSgid() {
		return null;
	}

	@Override
	protected String getSgroup() {
		return null;
	}

	@Override
	protected String getSize() {
		return null;
	}

	@Override
	protected String getStackp() {
		return null;
	}

	@Override
	protected String getStart() {
		// Same source as getBsdstart and getLstart: all three print pr_start.
		return ""+procPsinfo.getPr_start();
	}

	@Override
	protected String getStart_time() {
		return ""+procPsinfo.getPr_time();
	}

	@Override
	protected String getStat() {
		return null;
	}

	@Override
	protected String getSuid() {
		return null;
	}

	@Override
	protected String getSuser() {
		return null;
	}

	@Override
	protected String getSz() {
		return null;
	}

	@Override
	protected String getTpgid() {
		return null;
	}

	@Override
	protected String getVsize() {
		return null;
	}

	@Override
	protected String getWchan() {
		return null;
	}

}
