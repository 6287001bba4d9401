/*
 * Collects server health counters from the XML that a 'monitor context' command returns, and
 * exposes them as numbers. pull runs the command through a Monitor on a given Context and passes
 * the XML to parseMonitorContext. That method walks the XML with a pull reader, tracks element
 * depth, and stores the text of each known child of <summary> in a String field. The getters parse
 * those fields on demand, and each one logs and returns -1 when its value is missing or not a
 * long. parseUsersActivityInMonitorContext walks the same kind of document in a separate call that
 * pull does not make. It records, for each logged-in user, the smallest idle time seen below five
 * minutes in a table that persists across calls.
 */
package com.lanvebex.infra.monitoring.mcs;

import com.matrixone.jsystem.xml.Factory;
import com.matrixone.jsystem.xml.IReader;

import java.io.StringReader;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;

import javax.xml.datatype.DatatypeFactory;
import javax.xml.datatype.Duration;

import matrix.db.Context;
import matrix.db.Monitor;

import org.xml.sax.InputSource;

/**
 * Holds the latest <summary> counters of a 'monitor context' document as raw strings, plus a
 * per-user table of recent idle times filled from <contextObject> entries. Fields stay as text
 * until a getter parses them.
 */
public class ENOMonitorContext {

    private static final String MONITORCONTEXT_TAG = "monitorContext";	// root element

    /**
     * This is the child of the root whose own children are the counters stored by
     * parseMonitorContext. Other children of the root are skipped by that method.
     */
    private static final String SUMMARY_TAG = "summary";

    // Context object section

    private static final String CONTEXT_TAG = "contextObject";

    /**
     * These three tags are children of <contextObject> and are read only by
     * parseUsersActivityInMonitorContext, which uses them to decide whether a user was recently
     * active.
     */
    private static final String USER_TAG = "user";

    private static final String LOGGEDIN_TAG = "loggedIn";

    private static final String IDLE_TAG = "idle";

    /**
     * These are the names of the <summary> children. Each one is matched exactly, case included,
     * in the end-element branch of parseMonitorContext and fills one String field.
     */
    private static final String MEM_HIGHWATER_TAG = "memoryHighwater";

    private static final String MEM_BYTES_ALLOC_TAG = "memoryBytesAllocated";

    private static final String MEM_BLOCKS_ALLOC_TAG = "memoryBlocksAllocated";

    private static final String MEM_BYTES_RES_TAG = "memoryBytesReserved";

    private static final String MEM_BLOCKS_RES_TAG = "memoryBlocksReserved";

    private static final String JVM_TOTAL_MEM_TAG = "jvmTotalMemory";
    private static final String JVM_MAX_MEM_TAG = "jvmMaxMemory";
    private static final String JVM_FREE_MEM_TAG = "jvmFreeMemory";
    private static final String JVM_MEM_IN_USE_TAG = "jvmMemoryInUse";
    private static final String JVM_AVAIL_PROC_TAG = "jvmAvailableProcessors";

    private static final String SESSION_CACHE_SIZE_TAG = "sessionCacheSize";

    private static final String DB_CONNECTS_TAG = "dbConnects";

    private static final String DB_DISCONNECTS_TAG = "dbDisconnects";

    private static final String DB_CONNECTEXCEEDPOOL_TAG = "dbConnectsExceedPool";

    private static final String SQL_STMTS_EXEC_TAG = "sqlStmtsExecuted";

    private static final String SQL_STMTS_PARSED_TAG = "sqlStmtsParsed";

    private static final String TRANS_STARTED_TAG = "transStarted";

    private static final String TRANS_COMMITTED_TAG = "transCommitted";

    private static final String TRANS_ABORTED_TAG = "transAborted";

    private static final String TRANS_TIMEOUT_TAG = "transTimedOut";

    /**
     * The numThreads counter fills threadCounter, so the field name and the tag differ.
     */
    private static final String NUM_THREADS_TAG = "numThreads";

    /**
     * The stateful and stateless tags fill the two ADK dispatch counter fields.
     */
    private static final String ADK_STATEFUL_TAG = "stateful";

    private static final String ADK_STATELESS_TAG = "stateless";

    private static final String MAX_PROG_DEPTH_TAG = "maxProgramDepth";

    private static final String EXCEPTIONS_TAG = "exceptions";

    private static final String ADMIN_HANDLE_OPEN_TAG = "adminHandleOpen";

    private static final String INSTANCE_HANDLE_OPEN_TAG = "instanceHandleOpen";

    /**
     * Both Tcl interpreter counts are matched last in the end-element chain, like every other tag,
     * only by exact name.
     */
    private static final String FREE_TCL_INTERP_TAG = "freeTclInterp";
    private static final String BUSY_TCL_INTERP_TAG = "busyTclInterp";

    /**
     * The SUMMARY element attributes
     */

    // memory

    private String memoryHighwater;

    /**
     * Every summary field keeps the text exactly as read, including any surrounding whitespace. A
     * field is null until a parsed document contains its tag. A later document that omits the tag
     * leaves the earlier value in place.
     */
    private String memoryBytesAllocated;

    private String memoryBlocksAllocated;

    private String memoryBytesReserved;

    private String memoryBlocksReserved;

    // jvm

    private String jvmTotalMemory;

    private String jvmMaxMemory;

    private String jvmFreeMemory;

    private String jvmMemoryInUse;

    private String jvmAvailableProcessorCounter;

    //Session Statistics
    private String sessionCacheSize;

    // connections

    private String dbConnectCounter;

    private String dbDisconnectCounter;

    private String dbConnectsExceedPoolCounter;

    private String sqlStmtsExecutedCounter;

    private String sqlStmtsParsedCounter;

    // ADK calls

    private String adkStatefulDispatchCounter;

    private String adkStatelessDispatchCounter;

    private String maxProgramDepth;

    // transactions

    private String transactionStartedCounter;

    private String transactionCommittedCounter;

    private String transactionAbortedCounter;

    private String transactionTimedOutCounter;

    // other

    private String exceptionsCounter;

    private String adminHandleOpenCounter;

    private String instanceHandleOpenCounter;

    private String threadCounter;

    private String freeTclInterpreterCounter;

    private String busyTclInterpreterCounter;

    /**
     * The value is in seconds: 5 * 60 = 300. A user is recorded only when their idle time is
     * strictly below this bound.
     */
    private long usersSamplingPeriod = 5 * 60;

    /**
     * Maps a user name to the smallest idle time in seconds seen over all calls of
     * parseUsersActivityInMonitorContext. This class never removes a user; it only lowers the
     * stored value.
     */
    private Hashtable<String, Long> AvailableUsers = new Hashtable<String, Long>();

    /**
     * Every getter follows this pattern. Long.parseLong converts the raw field text. A field never
     * filled is null, which parseLong rejects with NumberFormatException, so the getter logs and
     * returns -1. Text such as '1048576' gives 1048576, but ' 42' with a leading space gives -1.
     */
    public long getMemoryHighwater() {
        long retValue = -1;
        try {
            retValue = Long.parseLong(memoryHighwater);
        } catch (NumberFormatException e) {
            ENOServer.logger.error("memoryHighwater: {} is not a long!", memoryHighwater);
        }
        return retValue;
    }

    /**
     * Returns -1 until a <summary> has supplied memoryBytesAllocated as plain digits.
     */
    public long getMemoryBytesAllocated() {

        long retValue = -1;
        try {
            retValue = Long.parseLong(memoryBytesAllocated);
        } catch (NumberFormatException e) {
            ENOServer.logger.error("memoryBytesAllocated: {} is not a long!", memoryBytesAllocated);
        }
        return retValue;
    }

    public long getMemoryBlocksAllocated() {

        long retValue = -1;
        try {
            retValue = Long.parseLong(memoryBlocksAllocated);
        } catch (NumberFormatException e) {
            ENOServer.logger.error("memoryBlocksAllocated: {} is not a long!", memoryBlocksAllocated);
        }
        return retValue;
    }

    public long getMemoryBytesReserved() {

        long retValue = -1;
        try {
            retValue = Long.parseLong(memoryBytesReserved);
        } catch (NumberFormatException e) {
            ENOServer.logger.error("memoryBytesReserved: {} is not a long!", memoryBytesReserved);
        }
        return retValue;
    }

    public long getMemoryBlocksReserved() {

        long retValue = -1;
        try {
            retValue = Long.parseLong(memoryBlocksReserved);
        } catch (NumberFormatException e) {
            ENOServer.logger.error("memoryBlocksReserved: {} is not a long!", memoryBlocksReserved);
        }
        return retValue;
    }

    /**
     * The JVM getters read values reported inside the monitored document, not the memory of the
     * process running this code.
     */
    public long getJVMTotalMemory() {

        long retValue = -1;
        try {
            retValue = Long.parseLong(jvmTotalMemory);
        } catch (NumberFormatException e) {
            ENOServer.logger.error("jvmTotalMemory: {} is not a long!", jvmTotalMemory);
        }
        return retValue;
    }

    public long getJVMMaxMemory() {

        long retValue = -1;
        try {
            retValue = Long.parseLong(jvmMaxMemory);
        } catch (NumberFormatException e) {
            ENOServer.logger.error("jvmMaxMemory: {} is not a long!", jvmMaxMemory);
        }
        return retValue;
    }

    public long getJVMFreeMemory() {

        long retValue = -1;
        try {
            retValue = Long.parseLong(jvmFreeMemory);
        } catch (NumberFormatException e) {
            ENOServer.logger.error("jvmFreeMemory: {} is not a long!", jvmFreeMemory);
        }
        return retValue;
    }

    public long getJVMMemoryInUse() {

        long retValue = -1;
        try {
            retValue = Long.parseLong(jvmMemoryInUse);
        } catch (NumberFormatException e) {
            ENOServer.logger.error("jvmMemoryInUse: {} is not a long!", jvmMemoryInUse);
        }
        return retValue;
    }

    public long getJVMAvailableProcessorCounter() {

        long retValue = -1;
        try {
            retValue = Long.parseLong(jvmAvailableProcessorCounter);
        } catch (NumberFormatException e) {
            ENOServer.logger.error("jvmAvailableProcessorCounter: {} is not a long!", jvmAvailableProcessorCounter);
        }
        return retValue;
    }

    /**
     * This is the one counter trimmed during parsing, so text such as ' 12 ' still parses here as
     * 12 instead of failing.
     */
    public long getSessionCacheSize() {

        long retValue = -1;
        try {
            retValue = Long.parseLong(sessionCacheSize);
        } catch (NumberFormatException e) {
            ENOServer.logger.error("sessionCacheSize: {} is not a long!", sessionCacheSize);
        }
        return retValue;
    }

    /**
     * The value comes from the numThreads tag.
     */
    public long getThreadCounter() {

        long retValue = -1;
        try {
            retValue = Long.parseLong(threadCounter);
        } catch (NumberFormatException e) {
            ENOServer.logger.error("threadCounter: {} is not a long!", threadCounter);
        }

        return retValue;
    }

    public long getDBConnectCounter() {

        long retValue = -1;
        try {
            retValue = Long.parseLong(dbConnectCounter);
        } catch (NumberFormatException e) {
            ENOServer.logger.error("dbConnectCounter: {} is not a long!", dbConnectCounter);
        }

        return retValue;
    }

    public long getDBDisconnectCounter() {

        long retValue = -1;
        try {
            retValue = Long.parseLong(dbDisconnectCounter);
        } catch (NumberFormatException e) {
            ENOServer.logger.error("dbDisconnectCounter: {} is not a long!", dbDisconnectCounter);
        }
        return retValue;
    }

    /**
     * The value comes from the dbConnectsExceedPool tag.
     */
    public long getDBConnectExceedPoolCounter() {

        long retValue = -1;
        try {
            retValue = Long.parseLong(dbConnectsExceedPoolCounter);
        } catch (NumberFormatException e) {
            ENOServer.logger.error("dbConnectsExceedPoolCounter: {} is not a long!", dbConnectsExceedPoolCounter);
        }
        return retValue;
    }

    public long getSQLStmtsExecutedCounter() {

        long retValue = -1;
        try {
            retValue = Long.parseLong(sqlStmtsExecutedCounter);
        } catch (NumberFormatException e) {
            ENOServer.logger.error("sqlStmtsExecutedCounter: {} is not a long!", sqlStmtsExecutedCounter);
        }
        return retValue;
    }

    public long getSQLStmtsParsedCounter() {

        long retValue = -1;
        try {
            retValue = Long.parseLong(sqlStmtsParsedCounter);
        } catch (NumberFormatException e) {
            ENOServer.logger.error("sqlStmtsParsedCounter: {} is not a long!", sqlStmtsParsedCounter);
        }
        return retValue;
    }

    /**
     * The value comes from the stateful tag.
     */
    public long getADKStatefulDispatchCounter() {

        long retValue = -1;
        try {
            retValue = Long.parseLong(adkStatefulDispatchCounter);
        } catch (NumberFormatException e) {
            ENOServer.logger.error("adkStatefulDispatchCounter: {} is not a long!", adkStatefulDispatchCounter);
        }
        return retValue;
    }

    /**
     * The value comes from the stateless tag.
     */
    public long getADKStatelessDispatchCounter() {

        long retValue = -1;
        try {
            retValue = Long.parseLong(adkStatelessDispatchCounter);
        } catch (NumberFormatException e) {
            ENOServer.logger.error("adkStatelessDispatchCounter: {} is not a long!", adkStatelessDispatchCounter);
        }
        return retValue;
    }

    /**
     * The four transaction getters read the transStarted, transCommitted, transAborted and
     * transTimedOut tags respectively.
     */
    public long getTransactionStartedCounter() {

        long retValue = -1;
        try {
            retValue = Long.parseLong(transactionStartedCounter);
        } catch (NumberFormatException e) {
            ENOServer.logger.error("transactionStartedCounter: {} is not a long!", transactionStartedCounter);
        }
        return retValue;
    }

    public long getTransactionCommittedCounter() {

        long retValue = -1;
        try {
            retValue = Long.parseLong(transactionCommittedCounter);
        } catch (NumberFormatException e) {
            ENOServer.logger.error("transactionCommittedCounter: {} is not a long!", transactionCommittedCounter);
        }
        return retValue;
    }

    public long getTransactionAbortedCounter() {

        long retValue = -1;
        try {
            retValue = Long.parseLong(transactionAbortedCounter);
        } catch (NumberFormatException e) {
            ENOServer.logger.error("transactionAbortedCounter: {} is not a long!", transactionAbortedCounter);
        }
        return retValue;
    }

    public long getTransactionTimedOutCounter() {

        long retValue = -1;
        try {
            retValue = Long.parseLong(transactionTimedOutCounter);
        } catch (NumberFormatException e) {
            ENOServer.logger.error("transactionTimedOutCounter: {} is not a long!", transactionTimedOutCounter);
        }
        return retValue;
    }

    public long getExceptionsCounter() {

        long retValue = -1;
        try {
            retValue = Long.parseLong(exceptionsCounter);
        } catch (NumberFormatException e) {
            ENOServer.logger.error("exceptionsCounter: {} is not a long!", exceptionsCounter);
        }
        return retValue;
    }

    public long getAdminHandleOpenCounter() {

        long retValue = -1;
        try {
            retValue = Long.parseLong(adminHandleOpenCounter);
        } catch (NumberFormatException e) {
            ENOServer.logger.error("adminHandleOpenCounter: {} is not a long!", adminHandleOpenCounter);
        }
        return retValue;
    }

    public long getInstanceHandleOpenCounter() {

        long retValue = -1;
        try {
            retValue = Long.parseLong(instanceHandleOpenCounter);
        } catch (NumberFormatException e) {
            ENOServer.logger.error("instanceHandleOpenCounter: {} is not a long!", instanceHandleOpenCounter);
        }
        return retValue;
    }

    /**
     * Returns the maxProgramDepth text as a number. Like the other getters, it returns -1 on
     * missing or non-numeric text, so a caller cannot tell that case apart from a reported -1.
     */
    public long getMaxProgramDepth() {

        long retValue = -1;
        try {
            retValue = Long.parseLong(maxProgramDepth);
        } catch (NumberFormatException e) {
            ENOServer.logger.error("maxProgramDepth: {} is not a long!", maxProgramDepth);
        }
        return retValue;
    }

    public long getFreeTclInterpreterCounter() {

        long retValue = -1;
        try {
            retValue = Long.parseLong(freeTclInterpreterCounter);
        } catch (NumberFormatException e) {
            ENOServer.logger.error("freeTclInterpreterCounter: {} is not a long!", freeTclInterpreterCounter);
        }
        return retValue;
    }

    public long getBusyTclInterpreterCounter() {

        long retValue = -1;
        try {
            retValue = Long.parseLong(busyTclInterpreterCounter);
        } catch (NumberFormatException e) {
            ENOServer.logger.error("busyTclInterpreterCounter: {} is not a long!", busyTclInterpreterCounter);
        }

        return retValue;
    }

    /**
     * Returns true only when three things hold: the command reports success, it yields non-empty
     * XML, and that XML parses without an exception. Every other path returns false. A parse that
     * throws midway keeps any fields it had already assigned, because fields are set while the
     * document streams.
     */
    boolean pull(Context ctx) {
        boolean bRet = false;
        // A null context is logged and returns false before any Monitor is created.
        if (ctx == null) {
            ENOServer.logger.error("Failed to execute MQL 'monitor context' command, context is null");
        } else {
            try {
                Monitor oMon = new Monitor();
                // When the command returns false, parsing is skipped and false is returned with
                // nothing logged.
                if (oMon.monitorContext(ctx, true)) {
                    String xml = oMon.getXML();
                    // A null or empty document is handled like a failed command: no parse and no
                    // log entry.
                    if (xml != null && !xml.equals("")) {

                        try {
                            parseMonitorContext(xml);
                            bRet = true;
                        } catch (Exception ex) {
                            // The raw XML is logged after the error so the exact document that
                            // failed can be inspected.
                            ENOServer.logger.error("Failed to parse monitor context document, error was:", ex);
                            ENOServer.logger.error(xml);
                        }
                    }
                }
            } catch (Throwable ex) {
                // Catching Throwable means errors thrown while building or running the Monitor
                // also end in a false return instead of reaching the caller.
                ENOServer.logger.error("Failed to execute MQL 'monitor context' command", ex);

            }
        }
        return bRet;

    }

    /**
     * Parse XML with JSystem and set member variables from <summary> elements.
     */
    public void parseMonitorContext(String mccontext) throws Exception {
        // Make sure the document is not null
        //
            if (mccontext == null)
            throw new Exception("Monitor context returned null document");

        // The size is logged at debug level, and the full document only when trace is enabled as
        // well.
        if (ENOServer.logger.isDebugEnabled()) {
            ENOServer.logger.debug("Monitor context document size is: " + mccontext.length());
            if (ENOServer.logger.isTraceEnabled()) {
                ENOServer.logger.trace("Monitor context document is :\n");
                ENOServer.logger.trace(mccontext);
            }
            }
        // The string is wrapped in a SAX InputSource because that is what the reader factory
        // accepts.
        StringReader strReader = new StringReader(mccontext);
            InputSource isource = new InputSource(strReader);

        // A new factory and reader are built on every call. Any exception raised while creating
        // them propagates to the caller, which pull turns into a false return.
        Factory iFactory = Factory.createInstance("com.matrixone.jsystem.xml.impl.FactoryImpl");

        IReader xmlreader = iFactory.createReader(isource, new HashMap());
            int event = 0;

            // level counts the open elements. It is 0 outside the root, 1 inside the root, 2
            // inside a root child such as <summary>, and 3 inside a summary counter.
            int level = 0;
            StringBuffer chars = new StringBuffer(64);
            // inSummary is true only while the currently open root child is <summary>. processElem
            // enables text collection once the first counter is entered.
            boolean inSummary = false;
            boolean processElem = false;

            // 7 = end of document
            while ((event = xmlreader.next()) != 7) {
                switch (event) {
                case 1: { // start element

                    String elem = xmlreader.getName();
                    // An outermost element with any other name also raises level from 0 to 1,
                    // because it falls through to the final else branch.
                    if (level == 0 && elem.equals(MONITORCONTEXT_TAG)) {
                        level++;
                    } else if (level == 1) {
                            // Each child of the root sets or clears inSummary from its own name.
                            if (elem.equals(SUMMARY_TAG))
                                inSummary = true;
                            else
                                inSummary = false;
                            level++;
                    } else if (level == 2) {
                            // Entering a counter clears the buffer, so its text does not join the
                            // previous counter's. processElem is never reset, so text seen after
                            // this point is also appended until the next clear.
                            if(inSummary) {
                                processElem = true;
                                chars.setLength(0);
                            }
                            level++;
                    } else {
                        level++;
                    }
                    break;
                }
                case 3: { // characters
                    // Pieces are appended rather than assigned, so text split over several events
                    // is kept whole.
                    if (processElem)
                        chars.append(xmlreader.getText());
                    break;
                }
                case 2: { // end element
                    // Decrementing first makes level equal to its value when this element started:
                    // closing a counter goes from 3 to 2, and closing <summary> goes from 2 to 1.
                    level--;
                    String elem = xmlreader.getName();

                    // Closing <summary> stops counter handling until another <summary> opens.
                    if(level == 1 &&  elem.equals(SUMMARY_TAG)) {
                        inSummary = false;
                    } else if (inSummary && level == 2) {
                        // elemVal holds the text collected since this counter opened. Unknown
                        // names fall through every branch and are ignored. A tag repeated within
                        // one document keeps its last value.
                        String elemVal = chars.toString();

                            if (elem.equals(MEM_HIGHWATER_TAG)) {
                                memoryHighwater = elemVal;

                            } else if (elem.equals(MEM_BYTES_ALLOC_TAG)) {
                                memoryBytesAllocated = elemVal;

                            } else if (elem.equals(MEM_BLOCKS_ALLOC_TAG)) {
                                memoryBlocksAllocated = elemVal;

                            } else if (elem.equals(MEM_BYTES_RES_TAG)) {
                                memoryBytesReserved = elemVal;

                            } else if (elem.equals(MEM_BLOCKS_RES_TAG)) {
                                memoryBlocksReserved = elemVal;

                            } else if (elem.equals(JVM_TOTAL_MEM_TAG)) {
                                jvmTotalMemory = elemVal;

                            } else if (elem.equals(JVM_MAX_MEM_TAG)) {
                                jvmMaxMemory = elemVal;

                            } else if (elem.equals(JVM_FREE_MEM_TAG)) {
                                jvmFreeMemory = elemVal;

                            } else if (elem.equals(JVM_MEM_IN_USE_TAG)) {
                                jvmMemoryInUse = elemVal;

                            } else if (elem.equals(JVM_AVAIL_PROC_TAG)) {
                                jvmAvailableProcessorCounter = elemVal;

                            } else if (elem.equals(SESSION_CACHE_SIZE_TAG)) {
                                // Only this value is trimmed. The other counters keep surrounding
                                // whitespace, which makes their getters return -1.
                                sessionCacheSize = elemVal;
                                if (sessionCacheSize!=null)
                                    sessionCacheSize = sessionCacheSize.trim();

                            } else if (elem.equals(NUM_THREADS_TAG)) {
                                threadCounter = elemVal;

                            } else if (elem.equals(DB_CONNECTS_TAG)) {
                                dbConnectCounter = elemVal;

                            } else if (elem.equals(DB_DISCONNECTS_TAG)) {
                                dbDisconnectCounter = elemVal;

                            } else if (elem.equals(DB_CONNECTEXCEEDPOOL_TAG)) {
                                dbConnectsExceedPoolCounter = elemVal;

                            } else if (elem.equals(SQL_STMTS_EXEC_TAG)) {
                                sqlStmtsExecutedCounter = elemVal;

                            } else if (elem.equals(SQL_STMTS_PARSED_TAG)) {
                                sqlStmtsParsedCounter = elemVal;

                            } else if (elem.equals(ADK_STATEFUL_TAG)) {
                                adkStatefulDispatchCounter = elemVal;

                            } else if (elem.equals(ADK_STATELESS_TAG)) {
                                adkStatelessDispatchCounter = elemVal;

                            } else if (elem.equals(TRANS_STARTED_TAG)) {
                                transactionStartedCounter = elemVal;

                            } else if (elem.equals(TRANS_COMMITTED_TAG)) {
                                transactionCommittedCounter = elemVal;

                            } else if (elem.equals(TRANS_ABORTED_TAG)) {
                                transactionAbortedCounter = elemVal;

                            } else if (elem.equals(TRANS_TIMEOUT_TAG)) {
                                transactionTimedOutCounter = elemVal;

                            } else if (elem.equals(EXCEPTIONS_TAG)) {
                                exceptionsCounter = elemVal;

                            } else if (elem.equals(ADMIN_HANDLE_OPEN_TAG)) {
                                adminHandleOpenCounter = elemVal;

                            } else if (elem.equals(INSTANCE_HANDLE_OPEN_TAG)) {
                                instanceHandleOpenCounter = elemVal;

                            } else if (elem.equals(MAX_PROG_DEPTH_TAG)) {
                                maxProgramDepth = elemVal;

                            } else if (elem.equals(FREE_TCL_INTERP_TAG)) {
                                freeTclInterpreterCounter = elemVal;

                            } else if (elem.equals(BUSY_TCL_INTERP_TAG)) {
                                busyTclInterpreterCounter = elemVal;
                    }
                    }
                    break;
                }

            }// end switch
        } //end while
    }

    /**
     * For each <contextObject> whose loggedIn text equals 'true' in any case, this method converts
     * the idle text to whole seconds and records the user when that is under usersSamplingPeriod.
     * Summary counters are read past but not stored here. An exception from the reader or from
     * duration parsing ends the walk and propagates; users recorded before it stay in the table.
     */
    public void parseUsersActivityInMonitorContext(String mccontext) throws Exception {
        // Make sure the document is not null
        //
            if (mccontext == null)
            throw new Exception("Monitor context returned null document");

        StringReader strReader = new StringReader(mccontext);
            InputSource isource = new InputSource(strReader);
        
        Factory iFactory = Factory.createInstance("com.matrixone.jsystem.xml.impl.FactoryImpl");
        IReader xmlreader = iFactory.createReader(isource, new HashMap());
            int event = 0;

            int level = 0;
            int currentUser = 0;
            StringBuffer chars = new StringBuffer(64);
            boolean inSummary = false;
            boolean inContextObject = false;
            boolean processElem = false;
            // user, uloggedIn and idle hold the latest values seen and are not reset between
            // <contextObject> entries. An entry that lacks one of these tags therefore reuses the
            // previous entry's value.
            String elem = null;
            String user = null;
            String uloggedIn = null;
            String idle = null;

            // 7 = end of document
            while ((event = xmlreader.next()) != 7) {
                switch (event) {
                case 1: { // start element

                    elem = xmlreader.getName();
                    if (level == 0 && elem.equals(MONITORCONTEXT_TAG)) {
                        level++;
                    } else if (level == 1) {
                            // Both flags are set from the name of each root child, so at most one
                            // is true while that child is open.
                            if (elem.equals(SUMMARY_TAG))
                                inSummary = true;
                            else
                                inSummary = false;
                            level++;
                            if (elem.equals(CONTEXT_TAG)) {
                                inContextObject = true;
                            } else {
                                inContextObject = false;
                            }
                    } else if (level == 2) {
                            // Text is buffered for the children of both <summary> and
                            // <contextObject>, and the buffer is cleared as each one opens.
                            if(inSummary || inContextObject) {
                                processElem = true;
                                chars.setLength(0);
                            }
                            level++;
                    } else {
                        level++;
                    }
                    break;
                }
                case 3: { // characters
                    if (processElem)
                        chars.append(xmlreader.getText());
                    break;
                }
                case 2: { // end element
                    level--;
                    elem = xmlreader.getName();

                    // Decrementing first gives level 1 when a root child closes, so these two
                    // branches handle the ends of <summary> and <contextObject>.
                    if(level == 1 &&  elem.equals(SUMMARY_TAG)) {
                        inSummary = false;
                    } else if(level == 1 &&  elem.equals(CONTEXT_TAG)) {
                        // When a <contextObject> closes, the user, loggedIn and idle values
                        // gathered inside it are complete and can be evaluated together.
                        inContextObject = false;
                            currentUser++;
                            //retrieving the user info
                            
                            if ((uloggedIn != null) && (uloggedIn.equalsIgnoreCase("true"))) {

                                // Checking if the user was active during the last 5 mins

                                Date lastActiveTime = new Date();
                                // newDuration parses an XML Schema duration such as 'PT3M20S'. A
                                // null or malformed idle text throws, which ends the whole parse.
                                Duration idlePeriod = DatatypeFactory.newInstance().newDuration(idle);
                                long idleInSec = 0;
                                if (idlePeriod != null) {
                                    // getTimeInMillis measures the duration from the current date,
                                    // which matters only for year or month parts. For example,
                                    // 'PT3M20S' gives 200000 ms, and integer division turns that
                                    // into 200 s.
                                    idleInSec = idlePeriod.getTimeInMillis(lastActiveTime) / 1000;
                                }

                                // With the 300 s period, 200 s is recorded and 'PT6M' (360 s) is
                                // skipped. Exactly 300 s is also skipped because the test is
                                // strict.
                                if (idleInSec < usersSamplingPeriod) {
                                    // Hashtable rejects a null key with NullPointerException, so a
                                    // recorded entry must have supplied a user.
                                    if (AvailableUsers.containsKey(user)) {
                                        // User is already recorded: keep the smallest idle time
                                        if (AvailableUsers.get(user) > idleInSec) {
                                            // Remove followed by put stores the lower idle time.
                                            // For example, with 120 stored, a new 45 leaves 45,
                                            // while a new 200 leaves 120 unchanged.
                                            AvailableUsers.remove(user);
                                            AvailableUsers.put(user, idleInSec);
                                        }
                                    } else {
                                        // User is not found, add it
                                        AvailableUsers.put(user, idleInSec);
                                    }
                                }
                            }
        } else if(inSummary && level == 2) {
                        // do nothing
                    } else if (inContextObject && level == 2) {
                        // This is the buffered text of a direct child of <contextObject>. Children
                        // with other names are ignored.
                        String elemVal = chars.toString();
                        
                        // Names are matched exactly, so only user, loggedIn and idle update the
                        // pending values.
                        if (elem.equals(USER_TAG)) {
                            user = elemVal;
                        } else if (elem.equals(LOGGEDIN_TAG)) {
                            uloggedIn = elemVal;
                        } else if (elem.equals(IDLE_TAG)) {
                            idle = elemVal;
                    }
                    }
                    break;
                }

            }// end switch
        } //end while
    }

}
