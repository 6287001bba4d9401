/*
 * Receives trace calls forwarded over the bus and replays them on the real Trace class by
 * reflection. It looks up a static method by the forwarded name and the argument's type. If no
 * such method exists on a non-Windows host, it launches a separate JVM that restarts the
 * monitoring agent.
 */
package com.lanvebex.infra.monitoring.proxy;

import com.lanvebex.infra.monitoring.AgentRestartProcess;
import com.lanvebex.infra.proc.JVMUtil;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

public abstract class AgentTraceProxy extends Proxy {
 public AgentTraceProxy(String sourceId, String destinationId) throws IOException, ClassNotFoundException {
  super(sourceId, destinationId);
 }

 public void call(String name, Object argument) {
  Exception exception = null;
  try {
   // Every Throwable is looked up as Throwable rather than its own class; a String argument named
   // "traceInfo" resolves to traceInfo(String).
   Class clazz = argument instanceof Throwable ? Throwable.class : argument.getClass();
   com.lanvebex.infra.trace.Trace.traceVerbose("proxy, calling Trace." + name + "(" + clazz + ") with " + argument);
   /*
    * exceptions take a message in most case, here we get only what was passed in the throw call
    * hence the array: {message, throwable}
    * */
   if ("traceException".equals(name) && argument instanceof Object[]) {
    // The pair comes from the proxy Trace.traceException(String, Throwable), which packs message
    // and throwable into a two-element array.
    Object[] array = (Object[]) argument;
    if (array.length == 2) {
     com.lanvebex.infra.trace.Trace.class.getMethod(name, new Class[] {
         String.class,
         Throwable.class
     }).invoke(null, new Object[] {
         array[0], array[1]
     });
    } else {
     com.lanvebex.infra.trace.Trace.traceWarning("could not forward " + name);
    }
   } else {
    com.lanvebex.infra.trace.Trace.class.getMethod(name, new Class[] {
        clazz
    }).invoke(null, new Object[] {
        argument
    });
   }
  } catch (NoSuchMethodException e) {
   exception = e;
   // the agent is not restarted on Windows
   if (File.separatorChar != '\\') {
    restartMA("NoSuchMethodException");
   }
  } catch (IllegalAccessException e) {
   exception = e;
  } catch (InvocationTargetException e) {
   exception = e;
  }
  // Only reflection failures reach this point; they are logged through the real Trace instead of
  // being rethrown.
  if (exception != null) {
   com.lanvebex.infra.trace.Trace.traceException(exception);
  }
 }

 public void restartMA(String restartCause) {

  String cp = MonitoringPullSourceUnplugger.getValueFromSystemPropertiesAndEnvironment("java.class.path", "CLASSPATH");
  String catInstallPath = MonitoringPullSourceUnplugger.getValueFromSystemPropertiesAndEnvironment("CATInstallPath");
  String jarstarterClass = " com.lanvebex.enosysteminfra.enosysjarstarter.JarStarter ";
  String logbackConfigurationFile = MonitoringPullSourceUnplugger.getValueFromSystemPropertiesAndEnvironment("logback.configurationFile");

  // If X3D_OLD_MON_BUS is set at all, no process is launched.
  if (System.getenv("X3D_OLD_MON_BUS") != null) {
   return;
  }

  List args = new ArrayList();
  args.add(JVMUtil.getJVMProcessPath());
  args.add("-Xmx128m");
  args.add("-cp");
  args.add(cp);
  args.add("-DCATInstallPath=" + catInstallPath);
  args.addAll(MonitoringPullSourceUnplugger.getLogOptions("-RestartMA"));
  args.add("-Dlogback.configurationFile=" + logbackConfigurationFile);
  args.add("-DENOrtvType=MKMK");
  args.add("-DENOLoaderMainClass=" + AgentRestartProcess.class.getName());
  args.add("-DRestartCause=" + restartCause);
  // trim removes the padding spaces so the class name is one clean argument; it must follow every
  // -D option, because options after the main class are not seen by the JVM.
  args.add(jarstarterClass.trim());

  ProcessBuilder processBuilder = new ProcessBuilder(args);
  logger.info("exec: " + processBuilder.command());

  try {
   // The process is started but never waited on; only a failure to launch is logged.
   processBuilder.start();
  } catch (IOException ioe) {
   logger.error("Error while starting RestartMAProcess");
  }

 }
}
