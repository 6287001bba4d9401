/*
 * Reports no processes: getProcessesPids returns a new empty array.
 */
package com.lanvebex.infra.proc;

public class WindowsProcessesSnapshot extends ProcessesSnapshot {

  @Override
  public int[] getProcessesPids() {
    return new int[0];
  }


}
