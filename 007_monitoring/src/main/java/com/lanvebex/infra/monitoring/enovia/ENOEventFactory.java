/*
 * Defines the event type keys for monitoring events about the MCS server, the plain-text labels
 * for its detailed status values, and a helper that builds a failed event when the server cannot
 * be reached. The type keys all extend the "enovia.mcs" root with a dotted topic. The labels are
 * grouped by the server area they describe. The helper only fills in source, message and status on
 * an event obtained from the shared EventFactory.
 */
package com.lanvebex.infra.monitoring.enovia;

import com.lanvebex.infra.monitoring.model.Event;
import com.lanvebex.infra.monitoring.model.EventFactory;
import com.lanvebex.infra.monitoring.model.Source;

/**
 * A collection of utility methods to create Monitoring Events including a
 * detailed status
 */
public abstract class ENOEventFactory {
  /**
   * Root type key; each key below appends a dot and a topic, for example "enovia.mcs" plus
   * ".memory" gives EVT_MCS_MEMORY.
   */
  public static final String EVT_MCS = "enovia.mcs";
  public static final String EVT_MCS_LOGIN = "enovia.mcs.login";
  public static final String EVT_MCS_STATUS = "enovia.mcs.status";
  public static final String EVT_MCS_MEMORY = "enovia.mcs.memory";
  public static final String EVT_MCS_THREAD = "enovia.mcs.thread";
  public static final String EVT_MCS_ADKS = "enovia.mcs.adk";
  public static final String EVT_MCS_DB = "enovia.mcs.db";
  public static final String EVT_MCS_TRANS = "enovia.mcs.transaction";
  public static final String EVT_MCS_HANDLES = "enovia.mcs.handle";
  public static final String EVT_MCS_TCK = "enovia.mcs.tck";
  public static final String EVT_MCS_SETTINGS = "enovia.mcs.settings";

  // Server status
  public static final String START_DATE = "Server start date";
  public static final String UPTIME = "Server uptime";
  public static final String EXCEPTIONS = "Exception counter";
  // Memory
  public static final String MEM_HIGHWATER = "Kernel memory highwater";
  public static final String MEM_BYTES_ALLOC = "Kernel allocated bytes";
  public static final String MEM_BLOCKS_ALLOC = "Kernel allocated blocks";
  public static final String MEM_BYTES_RES = "Kernel reserved bytes";
  public static final String MEM_BLOCKS_RES = "Kernel reserved blocks";
  // JVM memory
  public static final String JVM_TOTAL_MEM = "JVM total memory";
  public static final String JVM_MAX_MEM = "JVM max memory";
  public static final String JVM_MEM_IN_USE = "JVM memory in use";
  public static final String JVM_AVAIL_PROC = "JVM available processors";
  // Threads
  public static final String ACTIVE_THREADS = "Active thread counter";
  public static final String NUM_THREADS = "Thread counter";
  public static final String MAX_CONCURRENT_THREADS = "Maximum concurrent thread counter";
  // ADK
  public static final String ADK_CALLS_ATTR = "ADK call counter";
  public static final String MAX_PROG_DEPTH = "Maximum program depth";
  // DB
  public static final String DB_CONNECTS = "DB connection counter";
  public static final String DB_DISCONNECTS = "DB disconnection counter";
  public static final String DB_CONNECTSEXCEEDINGPOOL_ATTR = "DB exceeding connections counter";
  public static final String SQL_STMTS_EXEC = "SQL statement executed counter";
  public static final String SQL_STMTS_PARSED = "SQL statement parsed counter";
  // Transactions
  public static final String TRANS_STARTED = "Transaction started counter";
  public static final String TRANS_COMMITTED = "Transaction committed counter";
  public static final String TRANS_ABORTED = "Transaction aborted counter";
  public static final String TRANS_TIMEOUT = "Transaction timed out counter";
  // Handles
  public static final String ADMIN_HANDLE_OPEN = "Admin handle open counter";
  public static final String INSTANCE_HANDLE_OPEN = "Instance handle open counter";
  // TCL interpreters
  public static final String FREE_TCL_INTERP = "Free TCL interpreter counter";
  public static final String BUSY_TCL_INTERP = "Busy TCL interpreter counter";
  // Resources
  public static final String MX_MEMORY_SYSTEM_LIMIT_ATTR = "System memory limit";
  public static final String MX_CACHE_SYSTEM_LIMIT_ATTR = "System cache limit";
  public static final String SESSION_CACHE_SIZE = "Session cache size";

  /**
   * Factory method to generate an event indicating that the MCS is
   * unavailable, is unreachable
   */
  static Event getServerUnavailableEvent(Source source, String message) {
    // Package-private, so only classes in this package build this event; no type key is passed to
    // createEvent here, and the event always ends with status KO plus the caller's source and
    // message.
    Event status = EventFactory.createEvent();
    status.setSource(source);
    status.setMessage(message);
    // The event is returned without being saved, so the caller decides whether and where to
    // serialize it.
    status.setStatus(Event.Status.KO);
    return status;
  }

}
