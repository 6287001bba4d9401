package com.lanvebex.infra.monitoring.dslicsrv;

import java.io.File;

/**
 * Holds information to be externally set by the probe corresponding to the DS License Server.
 * 
 */
public final class DSLicSrvProbe {
  
  /**
   * Stays null until setPIDFilePath runs; hasPID and getPIDFile assume init has already set it.
   */
  private static File s_DSLicSrvPidPath = null;  
  
  public static void setPIDFilePath(String pidFilePath) {
    s_DSLicSrvPidPath = new File(pidFilePath);
  }
  
  /**
   * @return true if the configured PID file exists
   */
  public static boolean hasPID() {
    // Existence only; the file may still be empty.
    return s_DSLicSrvPidPath.exists();
  }
  
  /**
   * @return the PID file
   */
  public static File getPIDFile() {
    return s_DSLicSrvPidPath;
  }
}
