/*
 * Supplies process ids by scanning the /proc file tree through the inherited helper.
 */
package com.lanvebex.infra.proc;

public class LinuxProcessesSnapshot extends ProcessesSnapshot {
	
	@Override
	public int[] getProcessesPids() {
		return getProcessesPidsFromFileTree("/proc");
	}
}
