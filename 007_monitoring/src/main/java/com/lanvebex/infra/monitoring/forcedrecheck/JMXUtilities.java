package com.lanvebex.infra.monitoring.forcedrecheck;

import com.lanvebex.infra.monitoring.util.FileUtility;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;

/**
 * 
 * Defines static utility methods.
 */

public class JMXUtilities {

  /**
   * Method to check whether client running on Cloud or On-Premis based on
   * presence of CloudMain class in jar.
   * 
   * 
   * @return boolean indicates true for cloud & false for On-Premis
   */
  public static boolean checkIsCloud() {

    // The presence of this class on the classpath decides the cloud layout.
    try {
      Class.forName("com.lanvebex.infra.monitoring.cloud.CloudMain");
      return true;

    } catch (ClassNotFoundException e) {
      return false;
    }

  }

  /**
   * Method retrieves JMX Port number from MAConf file.
   * 
   * 
   * @return port number in string format or default JMX port number as 5099.
   */
  public static String getPort() {
    String absPathOfProp = null;
    // The location of the running jar is the base for the relative config paths below.
    File jarFile = new File(
        FileUtility.getCodeSourcePath(JMXPullProbeClient.class));

    if (checkIsCloud())
      absPathOfProp = jarFile.getParent() + "/../../resources/monitoring/MonitoringAgent.properties";
    else if (File.separatorChar == '\\') {
      absPathOfProp = jarFile.getParent() + "/../../../conf/MASvcWinPrem.properties";
    } else {
      absPathOfProp = jarFile.getParent() + "/../../../conf/MASvcLinPrem.properties";
    }

    final Properties prop = new Properties();
    try (InputStream inputStream = new FileInputStream(absPathOfProp)) {
      prop.load(inputStream);

      return prop.getProperty("com.sun.management.jmxremote.port", "5099");

    } catch (final Exception e) {
      // properties not readable: fall back to the default port
    }

    // The default is also used when the file cannot be found or read.
    return "5099";

  }

}
