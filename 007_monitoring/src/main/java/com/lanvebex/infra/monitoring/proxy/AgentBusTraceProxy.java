/*
 * Trace proxy connecting source "AgentBus" to destination "TraceBus"; string commands it receives
 * are ignored.
 */
package com.lanvebex.infra.monitoring.proxy;

import java.io.IOException;

public class AgentBusTraceProxy extends AgentTraceProxy {
 public AgentBusTraceProxy() throws IOException, ClassNotFoundException {
  super("AgentBus", "TraceBus");
 }

 public void call(String command) {
 }
}
