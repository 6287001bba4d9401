package com.lanvebex.infra.proc;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

/**
 * Builds ps-style columns for one pid from /proc data; columns it has no source for return null.
 */
public class LinuxProcessSnapshot extends UnixProcessSnapshot {
	
	LinuxProcessSnapshot() {
		this.procStat   = new ProcStat();
		this.procStatus = new ProcStatus();
		this.rootProcStat = new RootProcStat();
	}
	
	ProcStat     procStat;
	ProcStatus   procStatus;
	RootProcStat rootProcStat;
	
	Vector<String> args;
	
	@Override
	protected void extractUptime() throws IOException {
		uptime = getUptime();
	}
	
	static public float getUptime() throws IOException {
		Unpacker unpacker = new Unpacker();
		String path = "/proc/uptime";
		float uptime = 0;
		// L'instruction try() permet de fermer automatiquement le reader
		try( BufferedInputStream bufferedInputStream = new BufferedInputStream(new FileInputStream(path)) ) {
			uptime = Unpacker.unpackFloat(unpacker.getBytes(bufferedInputStream));
		}
		return uptime;
	}
	
	protected void extractArgs(int pid) throws IOException {
		String path = "/proc/" + pid + "/cmdline";
		Unpacker unpacker = new Unpacker();
		// L'instruction try() permet de fermer automatiquement le reader
		args = new Vector<String>();
		try( BufferedInputStream bufferedInputStream = new BufferedInputStream(new FileInputStream(path)) ) {
			// args is replaced on every call and filled until the unpacker reports end of stream.
			while( ! unpacker.endOfStreamReached )
			{
				args.add(new String(unpacker.getBytes(bufferedInputStream, 0, 0)));
			}
		}
	}
	
	@Override
	protected void extractTtyName(int pid) throws IOException {
		ttyName = null;
		String path = "/proc/" + pid + "/fd/2";
		File file = new File(path);
		if( file.exists() ) {
			String canonicalPath = file.getCanonicalPath();
			// fd 2 is the process's standard error. A canonical path equal to the link's own path
			// is treated as unresolved, and /dev/null as no terminal; both leave ttyName null.
			if( (file.getAbsolutePath().equals(canonicalPath) == false) && (canonicalPath.equals("/dev/null") == false) ) {
				if( canonicalPath.startsWith("/dev/") ) {
					// Drops the "/dev/" prefix, e.g. "/dev/pts/3" becomes "pts/3".
					ttyName = canonicalPath.substring(5);
				} else {
					ttyName = canonicalPath;
				}
			}
		}
	}
	
	long lastRootProcStatExtractionTime = 0;
	/**
	 * Milliseconds between refreshes of the /proc/stat totals and the uptime.
	 */
	static long ROOT_PROC_STAT_DELAY = 100;
	
	@Override
	public void extract(int pid) throws IOException {
		procStat.extract(pid);
		procStatus.extract(pid);
		// Les informations contenues dans /proc/stat (propriétés du
		// processus ROOT) sont mises à jour périodiquement (100ms) pour
		// être ensuite utilisées jusqu'à la prochaine mise à jour. Le %cpu
		// d'un processus utilise ces informations.
		long now = System.currentTimeMillis();
		// The first call always refreshes, since the last time starts at 0. Uptime is refreshed
		// only here, so the start date and jiffy frequency can use values up to
		// ROOT_PROC_STAT_DELAY ms old.
		if( now - lastRootProcStatExtractionTime > ROOT_PROC_STAT_DELAY ) {
			rootProcStat.extract();
			lastRootProcStatExtractionTime = now;
			extractUptime();
		}
		extractArgs(pid);
		extractTtyName(pid);
	}
	
	
	protected int getJiffyFrequency() {
		// Depends on both rootProcStat and uptime, which extract() refreshes together.
		return rootProcStat.getJiffyFrequency(uptime);
	}
	
		

	@Override
	protected float getPercentCpuFloat() {
		BigInteger procCpuTime = procStat.getUtime().add(procStat.getStime());
		BigInteger rootCpuTime = BigInteger.valueOf((long) (uptime * getJiffyFrequency())).subtract(procStat.getStarttime());
		// %cpu = (utime + stime) / (uptime ticks - starttime) * 100, e.g. 50 / 1000 gives 5.0. A
		// zero denominator gives Infinity or NaN rather than an exception, because the division is
		// in float.
		return procCpuTime.floatValue() / rootCpuTime.floatValue() * 100.0f;
	}


	@Override
	protected String getPercentmem() { // alias %mem
		return null;
	}
	
	@Override
	protected String getArgs() { // alias command
		// Arguments are joined by single spaces; an empty list gives "". extractArgs must have run
		// first.
		StringBuffer cmd = new StringBuffer();
		boolean first = true;
		for (String arg: args) {
			if( ! first ) {
				cmd.append(" ");
			} else {
				first = false;
			}
			cmd.append(arg);
		}
		return cmd.toString();
	}

	@Override
	protected String getBlocked() {
		return ""+procStat.getBlocked();
	}

	@Override
	protected String getBsdstart() {
		// date de démarrage (en secondes) = maintenant - uptime + starttime
		long now = System.currentTimeMillis() / 1000;
		// Start epoch in seconds = now - uptime + starttime / jiffy frequency. Example: now
		// 1000000, uptime 5000, starttime 200000 at 100 Hz gives 997000. The BigInteger division
		// truncates, and a zero frequency throws ArithmeticException.
		long ellapsedEpoch   = BigInteger.valueOf(now).
				subtract(BigInteger.valueOf((long) uptime)).
				add(procStat.getStarttime().divide(BigInteger.valueOf(getJiffyFrequency()))).longValue();
		
		String fmt = "MMMdd";
		// A process started less than 24 hours ago shows its time; older ones show month and day.
		if( now - ellapsedEpoch < 24*60*60 ) {
			fmt = "HH:mm";
		}

		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(fmt);
        return simpleDateFormat.format(new Date(ellapsedEpoch * 1000));
	}

	@Override
	protected String getBsdtime() {
		// (stime + utime) / jiffy frequency, truncated, e.g. 12345 jiffies at 100 Hz gives 123
		// seconds.
		BigInteger bsdtime = procStat.getStime().add(procStat.getUtime()).divide(BigInteger.valueOf(getJiffyFrequency()));
		return ""+Utils.getMinutesSecondsFromSecondsDuration(bsdtime.longValue());
	}

	@Override
	protected String getCaught() {
		// Signal masks print as hex of the BigInteger's two's-complement bytes.
		return Utils.byteArrayToHexString(procStat.getSigcatch().toByteArray());
	}

	@Override
	protected String get_class() { // alias class
		String c = "?";
		// Only policies 0, 1 and 2 have a label; any other value shows "?".
		switch(procStat.getPolicy().intValue()) {
		case 0 : c = "TS"; break;
		case 1 : c = "FF"; break;
		case 2 : c = "RR"; break;
		}
		return c;
	}

	@Override
	protected String getComm() {
		return ""+procStat.getComm();
	}

	@Override
	protected long getCpuSeconds() {
		return (procStat.getUtime().add(procStat.getStime()).
				divide(BigInteger.valueOf(getJiffyFrequency()))).longValue();
	}

	@Override
	protected String getEgid() {
		return ""+procStatus.getEgid();
	}

	@Override
	protected String getEip() {
		return Utils.byteArrayToHexString(procStat.getKstkeip().toByteArray());
	}

	@Override
	protected String getEsp() {
		return Utils.byteArrayToHexString(procStat.getKstkesp().toByteArray());
	}

	@Override
	protected String getEtime() {
		return null;
	}

	/**
	 * User id or account
	 */
	@Override
	protected String getEuid() {
		String uid = ""+procStatus.getEuid();
		// Falls back to the numeric uid when no account maps to it.
		String user = passwd.getAccountFromUid(uid);
		if( user == null ) {
			user = uid;
		}
		return user;
	}

	@Override
	protected String getEuser() {
		return getEuid();
	}
	/**
	 * Bit values of the flags word; getF prints that word as a plain number.
	 */
	static int PF_ALIGNWARN    = 0x00000001; /* Print fixup warnings */
	static int PF_STARTING     = 0x00000002; /* being created */
	static int PF_EXITING      = 0x00000004; /* getting shut down */
	static int PF_DEAD         = 0x00000008; /* dead */
	static int PF_FORKNOEXEC   = 0x00000040; /* forked but didn't exec */
	static int PF_SUPERPRIV    = 0x00000100; /* used super-user privileges */
	static int PF_DUMPCORE     = 0x00000200; /* dumped core */
	static int PF_SIGNALED     = 0x00000400; /* killed by a signal */
	static int PF_MEMALLOC     = 0x00000800; /* Allocating memory */
	static int PF_FLUSHER      = 0x00001000; /* responsible for disk writeback */
	static int PF_USED_MATH    = 0x00002000; /* if unset the fpu must be initialized before use */
	static int PF_FREEZE       = 0x00004000; /* this task should be frozen for suspend */
	static int PF_NOFREEZE     = 0x00008000; /* this thread should not be frozen */
	static int PF_FROZEN       = 0x00010000; /* frozen for system suspend */
	static int PF_FSTRANS      = 0x00020000; /* inside a filesystem transaction */
	static int PF_KSWAPD       = 0x00040000; /* I am kswapd */
	static int PF_SWAPOFF      = 0x00080000; /* I am in swapoff */
	static int PF_LESS_THROTTLE= 0x00100000; /* Throttle me less: I clean memory */
	static int PF_SYNCWRITE    = 0x00200000; /* I am doing a sync write */
	static int PF_BORROWED_MM  = 0x00400000; /* I am a kthread doing use_mm */
	static int PF_RANDOMIZE    = 0x00800000; /* randomize virtual address space */
	static int PF_SWAPWRITE    = 0x01000000; /* Allowed to write to swap */


	@Override
	protected String getF() {
		return ""+procStat.getFlags();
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
		return null;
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
		return Utils.byteArrayToHexString(procStat.getSigignore().toByteArray());
	}

	@Override
	protected String getLabel() {
		return null;
	}

	@Override
	protected String getLstart() {
		return ""+getBsdstart();
	}

	@Override
	protected String getLwp() {
		return null;
	}

	@Override
	protected String getNi() { // XXX => mettre l'info dans le tableau des statistiques car il est dispo
		// sans calcul complexe
		return ""+procStat.getNice();
	}

	@Override
	protected String getNlwp() {
		return null;
	}

	@Override
	protected String getNwchan() {
		return ""+Utils.byteArrayToHexString(procStat.getWchan().toByteArray());
	}

	@Override
	protected String getPending() {
		return Utils.byteArrayToHexString(procStat.getSignal().toByteArray());
	}

	@Override
	protected String getPgid() {
		return ""+procStat.getPgrp();
	}

	@Override
	protected String getPid() {
		return ""+procStat.getPid();
	}

	@Override
	protected String getPpid() {
		return ""+procStat.getPpid();
	}

	@Override
	protected String getPsr() {
		return ""+procStat.getProcessor();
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
		return ""+procStat.getRss();
	}

	@Override
	protected String getRtprio() {
		return ""+procStat.getRt_priority();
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
		// The state is kept as a number and cast to get its letter.
		return ""+(char)procStat.getState();
	}

	@Override
	protected String getSched() {
		return ""+procStat.getPolicy();
	}

	@Override
	protected String getSess() {
		return ""+procStat.getSession();
	}

	@Override
	protected String getSgi_p() {
		// The processor number is shown only for state 'r'; every other state shows "*".
		return 'r' == ((char)procStat.getState()) ? ""+procStat.getProcessor(): "*";
	}

	@Override
	protected String getSgid() {
		return ""+procStatus.getSgid();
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
		return ""+Utils.byteArrayToHexString(procStat.getStartstack().toByteArray());
	}

	@Override
	protected String getStart() {
		return ""+procStat.getStarttime();
	}

	@Override
	protected String getStart_time() { // alias start
		return ""+procStat.getStarttime();
	}

	@Override
	protected String getStat() {
		String priority = "";
		// State letter plus "N" for positive nice or "<" for negative, e.g. 'S' with nice 5 gives
		// "SN".
		if( procStat.getNice() > 0 )
			priority = "N";
		else if( procStat.getNice() < 0 )
			priority = "<";
		return ""+(char)procStat.getState()+priority;
	}

	@Override
	protected String getSuid() {
		return ""+procStatus.getSuid();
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
		return ""+procStat.getTpgid();
	}

	@Override
	protected String getVsize() {
		return ""+procStat.getVsize();
	}

	@Override
	protected String getWchan() {
		return ""+procStat.getWchan();
	}

}
