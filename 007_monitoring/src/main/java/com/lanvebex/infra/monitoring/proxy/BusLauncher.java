/*
 * Starts the bus in this JVM and, once the bus says it is ready, connects a trace proxy to it.
 * main redirects stdout to an appended file if one is given. It then starts a watcher thread,
 * loads the bus class through a MonitoringPullSourceClassLoader, publishes the instance in the
 * static bus field and runs it on the main thread. The watcher polls that field every 400 ms and
 * calls TraceProxy.initialize once compareTo(true) returns 0.
 */
package com.lanvebex.infra.monitoring.proxy;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;

public class BusLauncher {
	static final String BUS = "com.lanvebex.infra.monitoring.util.bus.Bus";
	static final String ID = "Bus";
        static class Anchor{}

	/**
	 * Shared by main and the watcher thread; while it is null the watcher keeps sleeping.
	 */
	static Comparable<Boolean> bus = null;
	
	public static void main(String[] args) {
            try {
		if (args.length > 0)
                  System.setOut(new PrintStream(new FileOutputStream(args[0], true)));
            } catch (Exception ignored) {}

    Exception exception = null;
    try {
      initializeTraceProxy();
      // Anchor only supplies this class's own loader as the parent of the proxying loader.
      Class busClass = new MonitoringPullSourceClassLoader(new Anchor().
              getClass().getClassLoader(), BUS).
              loadClass(BUS);
      System.out.println("loaded the bus class " + busClass);
      Object object = busClass.newInstance();
      System.out.println("setting bus " + object);
      // Published before run, because run blocks and the watcher needs the instance to poll
      // readiness.
      bus = (Comparable<Boolean>) object;
      System.out.println("running the bus " + object);
      ((Runnable) object).run();
    } catch (Exception e) {
      exception = e;
    }
    System.out.println("Exception while launching the bus: " + exception);
    // run may also return normally, with no exception to trace
    if (exception != null)
      traceException(exception);
  }
        
        protected static void traceException(Exception exception) {
            System.out.println(exception.getMessage());
            StackTraceElement[] es = exception.getStackTrace();
            for (StackTraceElement e : es)
               System.out.println("" + e);
        }

	protected static void initializeTraceProxy() {
		new Thread () {
			@Override
			public void run() {
                            Exception exception = null;
                            try {
				int waited = 0;
				int wait = 400;
				// wait until the bus reports itself as ready
				while (bus == null || bus.compareTo(true) != 0) {
						System.out.println("initializeTraceProxy");
						System.out.println("waited " + waited + " ");
						try {
							Thread.sleep(wait);
							waited+=wait;
						} catch (InterruptedException e) {}
						System.out.println("waited 2 " + waited + " ");
				}
				System.out.println("out of waited " + waited);
				System.out.println("initializeTraceProxy");
				try {
                                    // With id "Bus" the proxy talks from "TraceBus" to "AgentBus",
                                    // the reverse pair of AgentBusTraceProxy.
                                    TraceProxy.initialize(ID);
				} catch (IOException e) {
					exception = e;
				} catch (ClassNotFoundException e) {
					exception = e;
				}
				System.out.println("initializeTraceProxy done");
                            } catch (Exception e) {
                                exception = e;
                            }
                            if (null != exception)
                               traceException(exception);
			}
		}.start();
	}
}
