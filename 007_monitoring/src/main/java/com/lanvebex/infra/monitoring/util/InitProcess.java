/*
 * Adapts Init to an OS process. launch keeps the Process from launchProcess and succeeds when it
 * is non-null. isDead blocks in waitFor until that process exits.
 */
package com.lanvebex.infra.monitoring.util;

import com.lanvebex.infra.trace.Trace;

public abstract class InitProcess extends Init {
	Process p;
	
	boolean isDead() {
		if(p==null) {
			return true;
		}
		try {
			p.waitFor();
			return true;
		} catch (InterruptedException e) {
			// An interrupt reports the process alive, so the loop sleeps and waits again.
			Trace.traceVerbose("interrupted while waiting");
		}
		return false;
	}
	
	boolean launch() {
		p = launchProcess();
		return p!=null;
	}
	
	public abstract Process launchProcess();
	
	public InitProcess(Mode m ) {
		super(m);
	}

	public Process getProcess() {
		return p;
	}
}
