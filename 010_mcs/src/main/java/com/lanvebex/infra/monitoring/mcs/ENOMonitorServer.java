/*
 * Runs the MQL 'monitor server' command over a given Context and extracts server header and
 * summary values from the XML it returns. pull gets the XML through Monitor, hands it to
 * parseMonitorServer, and traces failures instead of throwing them. The parser walks reader
 * events, tracking element depth and whether it is inside a header or summary section, buffers the
 * text of their direct children, and stores it into string fields on end tags. The getters then
 * expose whatever the parse stored.
 */
package com.lanvebex.infra.monitoring.mcs;

import com.lanvebex.infra.trace.Trace;
import com.matrixone.jsystem.xml.Factory;
import com.matrixone.jsystem.xml.IReader;

import java.io.StringReader;
import java.util.HashMap;

import matrix.db.Context;
import matrix.db.Monitor;

import org.xml.sax.InputSource;

/**
 * A utility class to read server monitor info
 *
 */
public class ENOMonitorServer {

    private static final String MONITORSERVER_TAG = "monitorServer";

    private static final String HEADER_TAG = "header";

    private static final String PRODUCT_TAG = "product";

    private static final String VERSION_TAG = "version";

    private static final String START_DATE_TAG = "startdatetime";

    private static final String UPTIME_TAG = "active";

    private static final String PID_TAG = "pid";

    private static final String SUMMARY_TAG = "summary";

    private static final String ACTIVE_THREADS_TAG = "activeThreads";

    /**
     * Raw text of header and summary children, null until a matching element has been parsed.
     */
    private String name = null;
    private String version = null;
    private String startDate = null;
    private String uptime = null;
    private String pid = null;
    private String activeThreadCounter = null;

    /**
     * @return the name
     */
    public String getName() {
        return this.name;
    }


    /**
     * @return the version
     */
    public String getVersion() {
        return this.version;
    }

    /**
     * @return the startDate
     */
    public String getStartDate() {
        return this.startDate;
    }

    /**
     * @return the uptime
     */
    public String getUptime() {
        return this.uptime;
    }

    /**
     * @return the pID
     */
    public String getPID() {
        return this.pid;
    }

    /**
     * @return the active thread counter, or -1 if it is not a number
     */
    public long getActiveThreadCounter() {
        // An unparsed counter is null, which also makes parseLong throw NumberFormatException, so
        // that case returns -1 and logs an error too.
        long value = -1;
        try {
            value = Long.parseLong(this.activeThreadCounter);
        } catch (NumberFormatException e) {
            // ignore exception, but log error message
            ENOServer.logger.error("activeThreadCounter: {} is not a long!", activeThreadCounter);
        }

        return value;
    }


    /**
     * Returns true only when the command reports success, yields non-empty XML and the XML parses
     * without throwing; a null context fails at once.
     */
    boolean pull(Context context) {
        boolean result = false;
        if (context == null) {
            Trace.traceError("Failed to execute MQL 'monitor server' command, context is null");
            return false;
        }

        // monitor server... we get XML info
        boolean monitorOk = false;
        Monitor monitor = new Monitor();
        // Starting empty means the check below skips parsing when the command fails or throws
        // before getXML.
        String xml = "";
        try {
            monitorOk = monitor.monitorServer(context, true);
            if (monitorOk) {
                xml = monitor.getXML();
            }
        } catch (Throwable e) {
            Trace.traceError("Failed to execute MQL 'monitor server' command");
            Trace.traceException(e);
        }
        // A separate try keeps command failures apart from parse failures, so only a parse failure
        // traces the offending XML.
        try {
            if (monitorOk && xml != null && !xml.equals("")) {
                // parse XML string
                parseMonitorServer(xml);
                result = true;
            }
        } catch (Throwable e) {
            Trace.traceError("Failed to parse XML from 'monitor server' command");
            Trace.traceException(e);
            Trace.traceError("Bad XML:" + xml);
        }
        return result;
    }

    public void parseMonitorServer(String document) throws Exception {

        if (document == null) {
            throw new Exception("Monitor server returned null document");
        } else {
            if (Trace.isVerbose()) {
                Trace.traceVerbose("Monitor server document size is: " + document.length());
                // The full document is traced only at a verbose level above 1; level 1 gets just
                // its length.
                if (Trace.getVerboseLevel() > 1) {
                    Trace.traceVerbose("Monitor server document is :\n");
                    Trace.traceVerbose(document);
                }
            }
        }

        StringReader stringReader = new StringReader(document);
        InputSource source = new InputSource(stringReader);
        // The reader comes from the named factory implementation, with an empty property map.
        IReader reader = Factory.createInstance("com.matrixone.jsystem.xml.impl.FactoryImpl")
                .createReader(source, new HashMap<>());
        // Depth counts open elements: 1 inside the root, 2 inside a section such as header, 3
        // inside one of its children.
        int depth = 0;
        int type = 0;
        // Reused for every child value, and cleared each time a header or summary child opens.
        StringBuffer buffer = new StringBuffer(64);
        boolean isReadingHeader = false;
        boolean isReadingSummary = false;
        boolean isReadingText = false;

        // reader event codes: 1 start element, 2 end element, 3 text, 7 end of document
        while ((type = reader.next()) != 7) {
            switch (type) {
                case 1:
                    String elementName = reader.getName();
                    if (depth == 0 && elementName.equals(MONITORSERVER_TAG)) {
                        depth++;
                    } else if (depth == 1) {
                        if (elementName.equals(HEADER_TAG)) {
                            isReadingHeader = true;
                            isReadingSummary = false;
                        } else if (elementName.equals(SUMMARY_TAG)) {
                            isReadingHeader = false;
                            isReadingSummary = true;
                        } else {
                            isReadingHeader = false;
                            isReadingSummary = false;
                        }
                        depth++;
                    } else if (depth == 2) { // header or summary children
                        // Children of other sections only bump depth, so their text is never
                        // buffered.
                        if (isReadingHeader || isReadingSummary) {
                            isReadingText = true;
                            buffer.setLength(0);
                        }
                        depth++;
                    } else {
                        depth++;
                        // other elements irrelevant
                    }
                    break;
                case 2:
                    // Decrementing first makes depth match the level the element was opened at, so
                    // closing a header child brings depth from 3 back to 2.
                    depth--;
                    String name = reader.getName();
                    if (depth == 1 && name.equals(HEADER_TAG)) {
                        isReadingHeader = false;
                    } else if (depth == 1 && name.equals(SUMMARY_TAG)) {
                        isReadingSummary = false;
                    } else if (isReadingHeader && depth == 2) {
                        // Example: monitorServer, header, then pid containing 1234 takes depth 1,
                        // 2, 3 and clears the buffer; the text appends 1234; the end of pid drops
                        // depth to 2 and stores pid as "1234".
                        String v = buffer.toString();

                        if (name.equals(PRODUCT_TAG)) {
                            this.name = v;
                        } else if (name.equals(VERSION_TAG)) {
                            this.version = v;
                        } else if (name.equals(START_DATE_TAG)) {
                            this.startDate = v;
                        } else if (name.equals(UPTIME_TAG)) {
                            this.uptime = v;
                        } else if (name.equals(PID_TAG)) {
                            this.pid = v;
                        }
                    } else if (isReadingSummary && depth == 2) {
                        String v = buffer.toString();

                        // Any other summary child is buffered but discarded.
                        if (name.equals(ACTIVE_THREADS_TAG)) {
                            this.activeThreadCounter = v;
                        }
                    }
                    break;
                case 3:
                    // Text can arrive as several events, so each piece is appended until the end
                    // tag.
                    if (isReadingText) {
                        buffer.append(reader.getText());
                    }
                    break;
                default:
                    // ignore irrelevant data (comments, etc.)
                    break;
            }
        }
    }
}
