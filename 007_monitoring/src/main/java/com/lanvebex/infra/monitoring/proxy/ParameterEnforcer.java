package com.lanvebex.infra.monitoring.proxy;

import com.lanvebex.infra.monitoring.util.bus.Message;

import java.io.IOException;

// Periodically sends a setParameter call to the given destination
public abstract class ParameterEnforcer extends Proxy {

  public ParameterEnforcer(String sourceId, String destinationId) throws IOException, ClassNotFoundException {
    super(sourceId, destinationId);
  }

  public static void main(String[] args) {
    while (true) {
      Proxy proxy = null;
      try {
        // A new proxy is created on each outer iteration; any failure is logged, the proxy ended,
        // and the whole loop restarts with no delay.
        proxy = new ParameterEnforcer("cli", args[0]) {
          public void call(String message) {
            logger.info("call {}", message);
          }
        };
        while (true) {
          // Re-sends the parameter every 30 seconds forever; args needs at least three entries.
          proxy.write(new Message(args[0], new IdentifiedCall("setParameter", new String[] {args[1], args[2]})));
          try {
            Thread.sleep(30000);
          } catch (InterruptedException e) {
            logger.error("interrupted while writing to {} {} {}", args[0], args[1], args[2], e);
          }
        }
      } catch (Exception e) {
        logger.error("error while writing to {} {} {}", args[0], args[1], args[2], e);
        if (proxy != null) {
          proxy.end();
          ShutDownHook.proxies.remove(proxy);
          try {
            proxy.close();
          } catch (IOException ce) {
            logger.error("error while closing the connection to {}", args[0], ce);
          }
        }
      }
    }
  }
}
