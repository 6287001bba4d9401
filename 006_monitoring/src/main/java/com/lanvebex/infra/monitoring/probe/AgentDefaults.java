/*
 * Works out the agent's default file locations: a root directory picked by whether the operating
 * system name starts with "Windows", with the keystore and output-log paths built beneath it. The
 * no-argument form reads the os.name system property, while the other takes the name directly, so
 * either branch can be exercised on any machine.
 */
package com.lanvebex.infra.monitoring.probe;

import com.matrixone.jsystem.util.Sys;

import java.io.File;

public final class AgentDefaults {
  
  public static String getDefaultRootDir() {
    String osName = System.getProperty("os.name");
    return getDefaultRootDir(osName);
  }
  
  public static String getDefaultRootDir(String osName) {
    String rootDir = null;
    if(osName.startsWith("Windows")) {
      rootDir = Sys.getEnv("APPDATA")+"\\DassaultSystemes\\MonitoringAgent";
    } else {
      rootDir = "/var/DassaultSystemes/MonitoringAgent";
    }
    return rootDir;
  }
  
  public static final String getDefaultKeyStorePath() {
    return getDefaultRootDir() + File.separatorChar + "conf" + File.separatorChar + "MonitoringAgent.ks";
  }

  public static final String getDefaultOutputFile() {
    return getDefaultRootDir() + File.separatorChar + "Repository" + File.separatorChar + "MonitoringLog.cbe";
  }
}
