/*
 * Lists process IDs using the inherited file-tree scan over /proc.
 */
package com.lanvebex.infra.proc;

public class AIXProcessesSnapshot extends ProcessesSnapshot {

	@Override
	public int[] getProcessesPids() {
		return getProcessesPidsFromFileTree("/proc");
	}
}
