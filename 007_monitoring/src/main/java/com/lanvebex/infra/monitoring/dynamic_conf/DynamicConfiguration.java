package com.lanvebex.infra.monitoring.dynamic_conf;

import com.lanvebex.infra.monitoring.configuration.ProbeInstance;
import com.lanvebex.infra.monitoring.forcedrecheck.JMXUtilities;

import java.io.IOException;
import java.net.MalformedURLException;

import javax.management.MBeanServerConnection;
import javax.management.MBeanServerInvocationHandler;
import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;
import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 
 *
 * Class for Monitor Agent Dynamic Configuration like set, delete operations.
 * 
 */
public class DynamicConfiguration {

  /**
   * All methods go through one proxy that is built at the first call that finds none, so every
   * instance shares a single JMX connection.
   */
  private static final Logger logger = LoggerFactory
      .getLogger(DynamicConfiguration.class);

  private static final String HOST = "localhost";
  private static JMXServiceURL url = null;
  private static JMXConnector jmxConnector = null;
  private static MBeanServerConnection mbeanServerConnection = null;
  /**
   * This stays null while the agent cannot be reached; each call then tries to connect again.
   */
  private static DynamicConfigImplemetationMBean dConfigProxy = null;

  private static synchronized DynamicConfigImplemetationMBean proxy() {
    if (dConfigProxy != null) {
      return dConfigProxy;
    }
    try {
      // The port comes from JMXUtilities.getPort(), which is the same lookup the force-recheck
      // client uses, so both reach the same agent.
      url = new JMXServiceURL("service:jmx:rmi:///jndi/rmi://" + HOST + ":"
          + JMXUtilities.getPort() + "/jmxrmi");

      jmxConnector = JMXConnectorFactory.connect(url);
      mbeanServerConnection = jmxConnector.getMBeanServerConnection();
      // This name must match the one JMXAgent.invoke registers, or the proxy calls fail at
      // invocation time rather than here.
      final ObjectName name = new ObjectName(
          "com.lanvebex.infra.monitoring.dynamic_conf:type=DynamicConfigImplemetation");
      // The final argument true makes the proxy an MXBean-style notification emitter. Calls are
      // remote, so an agent that is down surfaces as an exception on each call.
      dConfigProxy = MBeanServerInvocationHandler
          .newProxyInstance(mbeanServerConnection, name,
              DynamicConfigImplemetationMBean.class, true);

    } catch (final MalformedURLException e) {
      logger.error("JMX URL is malformed", e);
    } catch (final IOException e) {
      logger.error("JMX server connection error", e);
    } catch (final MalformedObjectNameException e) {
      // This exception covers a bad object name string, not a missing class.
      logger.error("Config operation class is not found", e);
    }
    return dConfigProxy;
  }

  /**
   * Method to set key into keystore
   * 
   * @param service
   *          name of the service to register into keystore
   * @param user
   *          user name of the service to register into keystore
   * @param pwd
   *          password of the service to register into keystore
   * 
   * @return true or false
   * 
   */
  public boolean setkey(String service, String user, char[] pwd) {

    // The password array is passed through unchanged and is not cleared here.
    return proxy().setkey(service, user, pwd);
  }

  /**
   * Method to del key from keystore.
   * 
   * @param service
   *          service name of the key to be deleted from keystore
   * 
   * @return true or false
   * 
   */
  public boolean delkey(String service) {

    return proxy().delkey(service);
  }

  /**
   * Method to set probe in agent probes.
   * 
   * @param instance
   *          plugged probe instance to be added to agent probes
   * 
   * @return true or false
   * 
   */
  public boolean setProbe(ProbeInstance instance) {

    return proxy().setProbe(instance);
  }

  /**
   * Method to del probe from agent probes.
   * 
   * @param instance
   *          plugged probe instance to be removed from agent probes
   * 
   * @return true or false
   * 
   */
  public boolean rmProbe(ProbeInstance instance) {

    return proxy().rmProbe(instance);
  }

  /**
   * Method to set global variables in agent configuration file.
   * 
   * @param key
   *          variable name
   * @param value
   *          variable value
   * 
   * @return true or false
   * 
   */
  public boolean setVar(String key, String value) {

    return proxy().setVar(key, value);
  }

  /**
   * Method to delete global variables from agent configuration file.
   * 
   * @param key
   *          variable name
   * 
   * @return true or false
   * 
   */
  public boolean rmVar(String key) {

    return proxy().rmVar(key);
  }

}
