/*
 * Command-line front end for forced rechecks. It checks its single ProbeName.Subject argument,
 * connects to the local agent on the JMX port that JMXUtilities reads, and calls executeProbe on
 * the ForceProbePull MBean through a proxy. It exits with 0 only when the answer is Success.
 */
package com.lanvebex.infra.monitoring.forcedrecheck;

import java.io.IOException;

import javax.management.MBeanServerConnection;
import javax.management.MBeanServerInvocationHandler;
import javax.management.ObjectName;
import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *
 * Client for force recheck operation of probe-on demand.
 *
 */
public class JMXPullProbeClient {

  private static final Logger _logger = LoggerFactory.getLogger(JMXPullProbeClient.class);

  private static final String HOST = "localhost";

  /**
   * Method to create a client to execute forcible probe check operation and
   * closing JMX connection after execution.
   *
   */
  public static void main(String[] args) {
    String port;
    String result = null;
    JMXConnector jmxConnector = null;
    String probeId = null;
    JMXServiceURL url = null;

    try {
      // More than one argument is rejected; with none, args[0] below throws
      // ArrayIndexOutOfBoundsException, which the catch turns into the missing-argument message.
      if (args.length > 1) {
        System.out.println("\nERROR:Wrong number of Parameter, Please enter -h | -help for help");
        printHelp();
        System.exit(1);
      } else if (args[0].equalsIgnoreCase("-h") || args[0].equalsIgnoreCase("-help")) {

        printHelp();
        System.exit(1);
      } else if (!args[0].matches("(.*)[.](.*)")) {
        System.out.println("\nERROR:First Arguemnt(ProbeID) does not match syntax ProbeName.Subject");
        printHelp();
        System.exit(1);
      } else {
        probeId = args[0];
      }

    } catch (ArrayIndexOutOfBoundsException e) {
      System.out.println("\nError: Please enter ProbeID as a first arguement");
      printHelp();
      System.exit(1);

    }
    try {
      port = JMXUtilities.getPort();
      // The URL names the default JMX RMI connector, bound as jmxrmi in the RMI registry on that
      // local port.
      url = new JMXServiceURL("service:jmx:rmi:///jndi/rmi://" + HOST + ":" + port + "/jmxrmi");

      jmxConnector = JMXConnectorFactory.connect(url);
      MBeanServerConnection mbeanServerConnection = jmxConnector.getMBeanServerConnection();

      ObjectName name = new ObjectName(
          "com.lanvebex.infra.monitoring.forcedrecheck:type=ForceProbePull");

      _logger.info("Executing Force_Recheck request of a probe {}", probeId);
      ForceProbePullMBean mbeanProxy = MBeanServerInvocationHandler
          .newProxyInstance(mbeanServerConnection, name, ForceProbePullMBean.class, true);

      // The probe is pulled inside the agent's process; only the status string comes back here.
      result = mbeanProxy.executeProbe(probeId);
      _logger.info(" {}", result);

    } catch (Exception e) {
      _logger.error("Can not execute MBean for Probe: ", e);

      System.exit(1);
    } finally {
      try {
        jmxConnector.close();
      } catch (IOException e) {
        _logger.error("Can not close the JMX connector: ", e);
        System.exit(1);
      }

    }
    // Any result other than exactly Success gives exit code 1, so shell callers can test the
    // status.
    if ("Success".equals(result)) {
      System.exit(0);
    } else {
      System.exit(1);

    }

  }

  /**
   * Prints help
   */
  static void printHelp() {

    // The help text goes to standard output, and each caller exits with status 1 right after
    // printing it.
    System.out.println("HELP: ");
    System.out.println("USAGE:service MonitoringAgent ForceRecheck ProbeID");
    System.out.println("Where, ProbID must be in the format ProbeName.Subject");
    System.out.println("Example: service MonitoringAgent ForceRecheck multiprocessnopidfile.zookeeper\n");

  }
}
