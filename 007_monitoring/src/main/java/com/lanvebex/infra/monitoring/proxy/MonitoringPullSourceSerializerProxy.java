/*
 * Stands in for a pull source's serializer on the bus, forwarding save and stopNow to "Agent" plus
 * the id. String commands coming back drive the source. A background thread announces readiness
 * every 500 ms until "init" arrives, and "pull" then runs the source against the configured
 * serializer.
 */
package com.lanvebex.infra.monitoring.proxy;

import com.lanvebex.infra.monitoring.agent.Config;
import com.lanvebex.infra.monitoring.model.Event;
import com.lanvebex.infra.monitoring.probe.itf.IMonitoringPullSource;
import com.lanvebex.infra.monitoring.probe.itf.IProbeConfiguration;
import com.lanvebex.infra.monitoring.probe.itf.ISerializer;

import java.io.IOException;
import java.util.List;

public class MonitoringPullSourceSerializerProxy extends Proxy implements ISerializer {

  IMonitoringPullSource source;
  ReadyThread readyThread;

  @Override
  public void save(Event event) {
    // The event itself becomes the message content, while stopNow and ready send only their own
    // method name as a string through send().
    send(event);
  }

  @Override
  public void save(List list) {
    send(list);
  }

  @Override
  public void stopNow() {
    send();
  }

  public void ready() {
    send();
    logger.info("To Debug: Sent ready signal of the source {}", source.getClass());
  }

  public MonitoringPullSourceSerializerProxy(IMonitoringPullSource source, String id) throws IOException, ClassNotFoundException {
    super(id, "Agent" + id);
    this.source = source;
    // Created after source is assigned, because the thread starts at once and ready() reads
    // source.
    readyThread = new ReadyThread();
  }

  protected class ReadyThread extends Thread {

    public boolean running = true;

    @Override
    public void run() {
      while (running) {
        ready();
        try {
          Thread.sleep(500);
        } catch (InterruptedException e) {
        }
      }
    }

    public void end() {
      running = false;
    }

    public ReadyThread() {
      start();
    }
  }

  @Override
  public void call(String name, Object argument) {
    // Expects a {key, value} array; other names, other argument types, or sources that are not
    // IProbeConfiguration are ignored.
    if ("setParameter".equals(name) && argument instanceof String[] && source instanceof IProbeConfiguration) {
      String[] array = (String[]) argument;
      ((IProbeConfiguration) source).setParameter(array[0], array[1]);
    }
  }

  /*
   * asks the source to init or pull
   */
  public void call(String command) {
    try {
      if (command.equals("init")) {
        logger.info("To debug: Initiating the source {}", source.getClass());
        readyThread.end();
        source.init();
        logger.info("To debug: Initiated");
      } else if (command.equals("pull")) {
        logger.info("To debug: Pulling the source {}", source.getClass());
        source.pull(Config.getInstance().getSerializer());
        logger.info("To debug: Pulled");
      }
    } catch (Throwable e) {
      // This Trace is the proxy Trace of this package, so the failure is forwarded only once
      // TraceProxy is initialized.
      Trace.traceException(e);
    }
  }

  @Override
  public void end() {
    super.end();
    this.readyThread.end();
    // interrupt wakes the ready thread from its sleep so that it sees running as false at once.
    this.readyThread.interrupt();
  }
}
