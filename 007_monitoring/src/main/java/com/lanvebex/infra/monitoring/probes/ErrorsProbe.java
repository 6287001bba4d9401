/*
 * Reports on each pull whether an error source loaded by reflection currently has errors. init
 * builds that source from the "package" and "class" parameters. pull reads its first error into a
 * KO event, or reports OK when the list is empty, then prefixes the pod name and saves the event.
 */
package com.lanvebex.infra.monitoring.probes;

import com.lanvebex.infra.monitoring.agent.MonitoringPullSource;
import com.lanvebex.infra.monitoring.model.Event;
import com.lanvebex.infra.monitoring.model.EventFactory;
import com.lanvebex.infra.monitoring.probe.itf.ISerializer;
import com.lanvebex.infra.reflection.Reflection;

import java.io.File;
import java.io.FileInputStream;
import java.util.List;
import java.util.Properties;

public class ErrorsProbe extends MonitoringPullSource {
 Object probe = null;
 String _class = null;

 @SuppressWarnings("unchecked")
 @Override
 public void init() {
  String packageName = parameters.get("package");
  _class = parameters.get("class");
  // With either parameter missing, probe stays null and every pull reports KO with the "could not
  // be initialized" text.
  if (packageName == null || _class == null) {
   return;
  }
  probe = Reflection.getObjectFromClassName(packageName, _class);
 }

 protected String getErrorMessage() {
  if (probe == null) {
   return "errors probe " + _class + " could not be initialized";
  }
  List errors = (List) Reflection.invoke(probe, "getErrors");
  if (errors.size() == 0)
   return null;
  return (String) errors.get(0);
 }

 /**
  * Static, so a pod name found by one probe is shared by every instance in the JVM.
  */
 static String podname = null;

 public String getPodName() {
  if (podname != null) {
   return podname;
  }
  String fallback = "unknown";
  try {
   File dir = new File("/etc");
   File[] list = dir.listFiles();
   for (int i = 0; i < list.length; i++) {
    if (list[i].isFile()) {
     String name = list[i].getName();
     if (name.endsWith(".txt") && name.startsWith("OA_addVMRole_LoggingAgent_")) {
      Properties p = new Properties();
      try (FileInputStream in = new FileInputStream(list[i].getPath())) {
       p.load(in);
      }
      // A file without "supervision_pod_name" caches and returns null.
      podname = (String) p.get("supervision_pod_name");
      return podname;
     }
    }
   }
  } catch (Exception e) {
   // Any failure, including /etc not being listable, returns "unknown" without caching it, so the
   // next call scans again.
   return "unknown";
  }
  return fallback;
 }

 @Override
 public void pull(ISerializer serializer) {
  String eventMsg = "";
  Event event = EventFactory.createEvent("errors." + _class);
  String errorOnProbe = getErrorMessage();
  if (errorOnProbe == null) {
   event.setStatus(Event.Status.OK);
  } else {
   eventMsg = errorOnProbe;
   event.setStatus(Event.Status.KO);
  }
  // For an OK pull on pod "p1" the message is "p1: ", because eventMsg stays empty.
  event.setMessage(getPodName() + ": " + eventMsg);
  serializer.save(event);
 }
}
