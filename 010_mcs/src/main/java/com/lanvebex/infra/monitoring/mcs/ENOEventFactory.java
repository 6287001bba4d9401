/*
 * Builds monitoring Event objects, one per kind of server metric, each stamped with the Source the
 * caller passes in. Every static method creates a fresh event through EventFactory.createEvent,
 * sets the source, then copies counters read from an ENOMonitorContext or ENOMonitorServer into
 * long measures or extended data under the string keys declared below. The settings event instead
 * runs two MQL queries on a database Context and parses their text output, logging and leaving out
 * any value that cannot be read or parsed. The methods keep no state between calls, so they can be
 * called in any order.
 */
package com.lanvebex.infra.monitoring.mcs;

import com.lanvebex.infra.monitoring.model.Event;
import com.lanvebex.infra.monitoring.model.EventFactory;
import com.lanvebex.infra.monitoring.model.Source;

import matrix.db.Context;
import matrix.db.MQLCommand;
import matrix.util.MatrixException;

/**
 * This class is responsible for generating (at raw data level) all the MCS events and
 * for adding their SOURCE
 */
public abstract class ENOEventFactory {
    /**
     * Identifiers for the nine event kinds; each matches the factory method whose Javadoc names
     * it, while the unavailable event has no identifier of its own.
     */
    public static final String EVT_MCS_STATUS = "healthCheck";
    public static final String EVT_MCS_MEMORY = "memory";
    public static final String EVT_MCS_THREAD = "thread";
    public static final String EVT_MCS_ADKS = "adk";
    public static final String EVT_MCS_DB = "db";
    public static final String EVT_MCS_TRANS = "transaction";
    public static final String EVT_MCS_HANDLES = "handle";
    public static final String EVT_MCS_TCK = "tck";
    public static final String EVT_MCS_SETTINGS = "settings";

    // Extended data attribute  names
    public static final String START_DATE = "startDate";
    public static final String UPTIME = "uptime";
    /**
     * Although grouped with the extended data names, this key is written as a long measure by
     * getServerStatusEvent, and only when the counter is not negative.
     */
    public static final String EXCEPTIONS = "nbExceptions";

    // MCS.MEMORY_USAGE counter attribute names
    public static final String MEM_HIGHWATER = "kernel.highwater";
    /**
     * The kernel. and jvm. prefixes split these keys by where the counter comes from; all of them
     * are written as long measures by getServerMemoryUsageEvent.
     */
    public static final String MEM_BYTES_ALLOC = "kernel.allocatedBytes";
    public static final String MEM_BLOCKS_ALLOC = "kernel.allocatedBlocks";
    public static final String MEM_BYTES_RES = "kernel.reservedBytes";
    public static final String MEM_BLOCKS_RES = "kernel.reservedBlocs";
    public static final String JVM_TOTAL_MEM = "jvm.totalBytes";
    public static final String JVM_MAX_MEM = "jvm.maxBytes";
    public static final String JVM_MEM_IN_USE = "jvm.usedBytes";
    public static final String JVM_AVAIL_PROC = "JVM.nbAvailableProcessors";

    // MCS.THREAD_USAGE counter attribute names
    public static final String ACTIVE_THREADS = "nbActiveThreads";
    public static final String NUM_THREADS = "nbThreads";

    // MCS.ADK_USAGE counter attribute names
    public static final String ADK_CALLS_ATTR = "nbCalls";
    public static final String MAX_PROG_DEPTH = "maxDepth";

    // MCS.DBASE_USAGE counter attribute names
    public static final String DB_CONNECTS = "connection.nbConnections";
    public static final String DB_DISCONNECTS = "connection.nbDisconnections";
    /**
     * This counter is used twice by getDBCountersEvent: as a measure under this key and inside the
     * event message.
     */
    public static final String DB_CONNECTSEXCEEDINGPOOL_ATTR = "connection.nbExceedConnections";
    public static final String SQL_STMTS_EXEC = "sql.statement.nbExecuted";
    public static final String SQL_STMTS_PARSED = "sql.statement.nbParsed";

    // MCS.TRANSACTION_USAGE counter attribute names
    public static final String TRANS_STARTED = "nbStarted";
    public static final String TRANS_COMMITTED = "nbCommitted";
    public static final String TRANS_ABORTED = "nbAborted";
    public static final String TRANS_TIMEOUT = "nbTimedOut";

    // MCS.HANDLE_USAGE counter attribute names
    public static final String ADMIN_HANDLE_OPEN = "nbOpenAdmins";
    public static final String INSTANCE_HANDLE_OPEN = "nbOpenInstances";

    // MCS.TCL_USAGE counter attribute names
    public static final String FREE_TCL_INTERP = "nbFreeInterpreters";
    public static final String BUSY_TCL_INTERP = "nbBusyInterpreters";

    // MCS.KERNEL_SETTINGS counter attribute names
    public static final String MX_MEMORY_SYSTEM_LIMIT_ATTR = "system.memoryMaxBytes";
    public static final String MX_CACHE_SYSTEM_LIMIT_ATTR = "system.cacheMaxBytes";

    /**
     * MCS unavailable event
     *
     * @param source from data
     * @param msg exception msg
     * @return
     */
    static Event getServerUnavailableEvent(Source source, String msg){
        Event event = EventFactory.createEvent();
        event.setSource(source);
        event.setMessage(msg);
        // Only this method sets a status; the others add measures and leave the status alone, so a
        // KO event here carries just the source and the message.
        event.setStatus(Event.Status.KO);
        return event;
    }

    /**
     * MCS EVT_MCS_STATUS event
     *
     * @param p_server server object
     * @return
     */
    static Event getServerStatusEvent(Source source, ENOMonitorServer p_server, ENOMonitorContext p_context) {
        Event event = EventFactory.createEvent();
        event.setSource(source);
        // The start date and uptime are stored as extended data, in whatever form the server
        // object returns them, rather than as numeric measures.
        event.addExtendedDataElement(START_DATE, p_server.getStartDate());
        event.addExtendedDataElement(UPTIME, p_server.getUptime());
        long nbExceptions = p_context.getExceptionsCounter() ;
        // A negative counter is left out entirely, for example -1 adds no nbExceptions measure,
        // while 0 is still reported.
        if (nbExceptions >= 0 ) event.addLongMeasure(EXCEPTIONS, nbExceptions);

        return event;
    }

    /**
     * MCS EVT_MCS_MEMORY event
     *
     * @param source
     * @param context
     * @return
     */
    static Event getServerMemoryUsageEvent(Source source, ENOMonitorContext context) {
        // Nine measures are read one after another from the same context, so each is a separate
        // getter call rather than one snapshot.
        Event event = EventFactory.createEvent();
        event.setSource(source);

        event.addLongMeasure(MEM_HIGHWATER, context.getMemoryHighwater());
        event.addLongMeasure(MEM_BYTES_ALLOC, context.getMemoryBytesAllocated());
        event.addLongMeasure(MEM_BLOCKS_ALLOC, context.getMemoryBlocksAllocated());
        event.addLongMeasure(MEM_BYTES_RES, context.getMemoryBytesReserved());
        event.addLongMeasure(MEM_BLOCKS_RES, context.getMemoryBlocksReserved());
        event.addLongMeasure(JVM_TOTAL_MEM, context.getJVMTotalMemory());
        event.addLongMeasure(JVM_MAX_MEM, context.getJVMMaxMemory());
        event.addLongMeasure(JVM_MEM_IN_USE, context.getJVMMemoryInUse());
        event.addLongMeasure(JVM_AVAIL_PROC, context.getJVMAvailableProcessorCounter());

        return event;
    }

    /**
     * MCS EVT_MCS_THREAD event
     *
     * @param source
     * @param p_server
     * @return
     */
    static Event getServerThreadCountersEvent(Source source, ENOMonitorServer p_server, ENOMonitorContext context) {
        Event event = EventFactory.createEvent();
        event.setSource(source);

        // The total thread count comes from the context but the active count comes from the server
        // object, which is why both are parameters.
        event.addLongMeasure(NUM_THREADS, context.getThreadCounter());
        event.addLongMeasure(ACTIVE_THREADS, p_server.getActiveThreadCounter());

        return event;
    }

    /**
     * MCS EVT_MCS_ADKS event
     *
     * @param p_context monitoring context
     * @return
     */
    static Event getADKCountersEvent(Source source, ENOMonitorContext p_context) {
        Event event = EventFactory.createEvent();
        event.setSource(source);

        // Exceptional case where the total of stateless+stateful calls are returned by a single attribute:
        event.addLongMeasure(ADK_CALLS_ATTR, p_context.getADKStatefulDispatchCounter() + p_context.getADKStatelessDispatchCounter());
        event.addLongMeasure(MAX_PROG_DEPTH, p_context.getMaxProgramDepth());

        return event;
    }

    /**
     * MCS EVT_MCS_DB event
     *
     * @param p_context monitoring context
     * @return
     */
    static Event getDBCountersEvent(Source source, ENOMonitorContext p_context) {
        Event event = EventFactory.createEvent();
        event.setSource(source);

        event.addLongMeasure(DB_CONNECTS, p_context.getDBConnectCounter());
        event.addLongMeasure(DB_DISCONNECTS, p_context.getDBDisconnectCounter());
        event.addLongMeasure(DB_CONNECTSEXCEEDINGPOOL_ATTR, p_context.getDBConnectExceedPoolCounter());
        event.addLongMeasure(SQL_STMTS_EXEC, p_context.getSQLStmtsExecutedCounter());
        event.addLongMeasure(SQL_STMTS_PARSED, p_context.getSQLStmtsParsedCounter());
        // The getter is called again for the message rather than reusing the measure, so a counter
        // of 4 gives the text "Exceeded connections: 4".
        event.setMessage("Exceeded connections: " + p_context.getDBConnectExceedPoolCounter());

        return event;
    }

    /**
     * MCS EVT_MCS_TRANS event
     *
     * @param p_context monitoring context
     * @return
     */
    static Event getTransactionCountersEvent(Source source, ENOMonitorContext p_context) {
        Event event = EventFactory.createEvent();
        event.setSource(source);

        // The four transaction counters are added as independent measures; nothing here checks
        // that started equals committed plus aborted plus timed out.
        event.addLongMeasure(TRANS_ABORTED, p_context.getTransactionAbortedCounter());
        event.addLongMeasure(TRANS_COMMITTED, p_context.getTransactionCommittedCounter());
        event.addLongMeasure(TRANS_STARTED, p_context.getTransactionStartedCounter());
        event.addLongMeasure(TRANS_TIMEOUT, p_context.getTransactionTimedOutCounter());

        return event;
    }


    /**
     * MCS EVT_MCS_HANDLES event
     *
     * @param p_context monitoring context
     * @return
     */
    static Event getHandleCountersEvent(Source source, ENOMonitorContext p_context) {
        Event event = EventFactory.createEvent();
        event.setSource(source);

        event.addLongMeasure(ADMIN_HANDLE_OPEN, p_context.getAdminHandleOpenCounter());
        event.addLongMeasure(INSTANCE_HANDLE_OPEN, p_context.getInstanceHandleOpenCounter());

        return event;
    }

    /**
     * MCS EVT_MCS_TCK event
     *
     * @param p_context monitoring context
     * @return
     */
    static Event getTclCountersEvent(Source source, ENOMonitorContext p_context) {
        Event event = EventFactory.createEvent();
        event.setSource(source);

        event.addLongMeasure(FREE_TCL_INTERP, p_context.getFreeTclInterpreterCounter());
        event.addLongMeasure(BUSY_TCL_INTERP, p_context.getBusyTclInterpreterCounter());

        return event;
    }

    /**
     * MCS EVT_MCS_SETTINGS event
     *
     * @param p_context monitoring context
     * @return
     */
    static Event getKernelSettingsEvent(Source source, Context p_context) {
        Event event = EventFactory.createEvent();
        event.setSource(source);

        long ziMemoryLimit;
        try {
            // The $1 placeholder is bound to the inivar name from the array, and trim removes
            // surrounding whitespace or a trailing newline that would otherwise make
            // Long.parseLong throw.
            String memSystemLimit = MQLCommand.exec(p_context, "print system inivar $1 dump", new String[] {"MX_MEMORY_SYSTEM_LIMIT"}).trim();
            try {
                ziMemoryLimit = Long.parseLong(memSystemLimit);
                // Unlike the cache limit below, any parsed value is reported here, including zero
                // and negative numbers.
                event.addLongMeasure(MX_MEMORY_SYSTEM_LIMIT_ATTR, ziMemoryLimit);

            } catch (NumberFormatException nfe) {
                // The raw text fills the placeholder and the exception is passed last, so an empty
                // or non-numeric reply is logged with its stack trace and no measure is added.
                ENOServer.logger.error("while parsing MX_MEMORY_SYSTEM_LIMIT value {}", memSystemLimit, nfe);
            }

        } catch (MatrixException e) {
            // A failed query only drops this measure; because each query has its own try block,
            // the method still goes on to read the cache limit.
            ENOServer.logger.error("cannot get MX_MEMORY_SYSTEM_LIMIT value, error: " + e.getMessage());
        }

        try {
            // Same query form as the memory limit, with only the inivar name changed.
            String systemCacheLimitVal = MQLCommand.exec(p_context, "print system inivar $1 dump", new String[] {"MX_CACHE_SYSTEM_LIMIT"}).trim();
            try {
                long ziSystemCacheLimit = Long.parseLong(systemCacheLimitVal);
                // Positive values are reported as measures. Zero is only warned about, and negative
                // values are only logged with the raw text, for example -1 gives "bad value -1".
                if (ziSystemCacheLimit > 0) {
                    event.addLongMeasure(MX_CACHE_SYSTEM_LIMIT_ATTR, ziSystemCacheLimit);;
                } else if(ziSystemCacheLimit == 0){
                    ENOServer.logger.error("MX_SYSTEM_CACHE_LIMIT value warning: 0 value is not recommended");
                } else {
                    ENOServer.logger.error("MX_SYSTEM_CACHE_LIMIT value warning: bad value "+systemCacheLimitVal);
                }
            } catch (NumberFormatException nfe) {
                // Text that does not parse as a long, such as an empty reply, is logged here and
                // the event keeps no cache measure.
                ENOServer.logger.error("while parsing MX_CACHE_SYSTEM_LIMIT value {}", systemCacheLimitVal, nfe);
            }

        } catch (MatrixException e) {
            // Only the exception message is logged here, without the stack trace, unlike the parse
            // failures above.
            ENOServer.logger.error("cannot get MX_CACHE_SYSTEM_LIMIT value, error: " + e.getMessage());
        }

        // The event is returned even when both queries fail, in which case it holds only the
        // source.
        return event;
    }

}
