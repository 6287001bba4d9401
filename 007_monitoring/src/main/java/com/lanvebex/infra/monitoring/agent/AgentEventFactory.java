/*
 * Builds the monitoring agent's own events: a health report on its process, a version report
 * parsed from Main.getVersion, and a probes report on unplugged-probe statistics. init must run
 * first, because it creates the two static sources that the health and version events are attached
 * to, and it stores the agent's pid on the health source when one is available. All members are
 * static, and Agent saves the health and version events once per pull period.
 */
package com.lanvebex.infra.monitoring.agent;

import com.lanvebex.infra.monitoring.Main;
import com.lanvebex.infra.monitoring.model.Event;
import com.lanvebex.infra.monitoring.model.EventFactory;
import com.lanvebex.infra.monitoring.model.Source;
import com.lanvebex.infra.monitoring.model.SourceFactory;
import com.lanvebex.infra.monitoring.proxy.UnpluggedProbesStats;
import com.lanvebex.infra.monitoring.util.ProcessHelper;
import com.lanvebex.infra.proc.JVMUtil;

import java.io.File;
import java.lang.management.ManagementFactory;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>
 * AgentEventFactory class.
 * </p>
 * 
 */
public abstract class AgentEventFactory {

    private static final Logger _log = LoggerFactory.getLogger(AgentEventFactory.class);

    /** Constant <code>EVT_AGENT_HEALTH="healthCheck$monitoring_agent"</code> */
    final static String EVT_AGENT_HEALTH = "healthCheck$monitoring_agent";
    /** Constant <code>EVT_AGENT_VERSION="version$monitoring_agent"</code> */
    final static String EVT_AGENT_VERSION = "version$monitoring_agent";

    // Attributes
    /** Constant <code>AGENT_PERIOD_ATTR="period"</code> */
    public final static String AGENT_PERIOD_ATTR = "period";

    /** Constant <code>TOTAL_MEMORY_ATTR="totalmem"</code> */
    public final static String TOTAL_MEMORY_ATTR = "totalmem";
    /** Constant <code>FREE_MEMORY_ATTR="freemem"</code> */
    public final static String FREE_MEMORY_ATTR = "freemem";
    public final static String JVM_TOTAL_MEMORY_ATTR = "jvm.totalBytes";
    public final static String JVM_USED_MEMORY_ATTR = "jvm.usedBytes";

    /**
     * Set only by init; getHealthEvent dereferences it, so calling that method before init throws
     * NullPointerException.
     */
    private static Source s_AgentHealthSource;
    private static Source s_AgentVersionSource;

    /**
     * <p>
     * getHealthEvent.
     * </p>
     * 
     * @return a {@link com.lanvebex.infra.monitoring.model.Event} object.
     */
    public static Event getHealthEvent() {
        Event report = EventFactory.createEvent();
        report.setSource(s_AgentHealthSource);
        report.setStatus(Event.Status.OK);

        // Per-process figures are looked up by the pid stored on the health source by init.
        String pid = String.valueOf(s_AgentHealthSource.getProcessId());

        ProcessHelper.FdInfos fds = ProcessHelper.getFdInfos(pid);
        report.addIntMeasure("nbFileDescriptors", fds.nbFileDescriptors);
        report.addIntMeasure("nbSockets", fds.nbSockets);

        ProcessHelper.GlobalStatInfos stats = ProcessHelper.getStatInfos(pid);
        // Each measure maps to one field of the stats; the Recursive names take the global fields.
        report.addLongMeasure("nbThreads", stats.num_threads);
        report.addLongMeasure("virtualSizekB", stats.vsize);
        report.addLongMeasure("rsskB", stats.rss);
        report.addFloatMeasure("physicalMemPct", stats.pmem);
        report.addLongMeasure("nbThreadsRecursive", stats.globalThreadsCount);
        report.addLongMeasure("virtualSizeRecursivekB", stats.globalVsize);
        report.addLongMeasure("rssRecursivekB", stats.globalRss);
        report.addFloatMeasure("physicalMemRecursivePct", stats.globalPmem);

        // Uptime
        long uptime = ManagementFactory.getRuntimeMXBean().getUptime();
        // The uptime is the JVM's uptime in milliseconds.
        report.addLongMeasure("uptime", uptime);

        // Period
        int period = Config.getInstance().getPullPeriod();
        report.addIntMeasure(AGENT_PERIOD_ATTR, period);

        // Memory available
        report.addLongMeasure(TOTAL_MEMORY_ATTR, Runtime.getRuntime().totalMemory());
        // These JVM memory figures are in bytes, unlike the kB sizes above.
        report.addLongMeasure(FREE_MEMORY_ATTR, Runtime.getRuntime().freeMemory());

        File aShutFile = new File(System.getProperty("java.io.tmpdir"), "shutReport.txt");
        // The marker is deleted once seen, so only the first health event after it reports
        // wasSelfHealed as 1.
        if (aShutFile.exists()) {
            // This is a self-healing restart...
            report.addIntMeasure("wasSelfHealed", 1);
            aShutFile.delete();
            _log.debug("Self-Healing Restart...!");
        } else {
            report.addIntMeasure("wasSelfHealed", 0);

        }

        return report;
    }

    /**
     * <p>
     * getVersionEvent.
     * </p>
     * 
     * @return a {@link Event} object, or null if the version is unavailable or malformed.
     */
    public static Event getVersionEvent() {
        Event report = null;
        // Returns null unless the version has exactly four dot-separated parts, so 3.2.1 gives
        // null. Each part is parsed on its own, so one bad part becomes -1 while the others keep
        // their values; for example, 3.x.1.14032 gives release 3, major -1 and minor 1.
        final String versionStr = Main.getVersion();
        if (versionStr != null) {
            final String[] versa = versionStr.split("\\.");
            if (versa.length == 4) {

                int release = -1;
                try {
                    release = Integer.parseInt(versa[0]);
                } catch (NumberFormatException nfe) {
                    release = -1;
                    _log.error("Bad release (not integer) in version string {}", versionStr);
                }

                int major = -1;
                try {
                    major = Integer.parseInt(versa[1]);
                } catch (NumberFormatException nfe) {
                    major = -1;
                    _log.error("Bad major version (not integer) in version string {}", versionStr);
                }

                int minor = -1;
                try {
                    minor = Integer.parseInt(versa[2]);
                } catch (NumberFormatException nfe) {
                    minor = -1;
                    _log.error("Bad minor version (not integer) in version string {}", versionStr);
                }

                long buildDate = -1;
                try {
                    // build date is encoded as yyjjj (two-digit year after 2000, then day of year)
                    final int year20yy = Integer.parseInt(versa[3]);
                    // Any value below 14000 stands for a year before 2014 and is rejected.
                    if (year20yy < 14000) {
                        buildDate = -1;
                        _log.error("Parsed date {} in agent version can't be less than 14000", year20yy);
                    } else {
                        // Example: 14032 gives yy=14, year 2014 and day 32, which is 1 February
                        // 2014 at 00:00 UTC. A day of 0, or a day past the end of the year, makes
                        // withDayOfYear throw, and the date is reported as -1.
                        final int yy = year20yy / 1000;
                        final int year = 2000 + yy;
                        final int jjj = year20yy % 1000;
                        DateTime yearDate = new DateTime(year, 1, 1, 0, 0, 0, 0, DateTimeZone.UTC);
                        // withDayOfYear checks against the real year length, so day 366 is
                        // accepted only in leap years: 16366 is 31 December 2016, but 15366 gives
                        // -1.
                        DateTime timedDate = yearDate.withDayOfYear(jjj);
                        buildDate = timedDate.getMillis();
                    }
                } catch (NumberFormatException nfe) {
                    buildDate = -1;
                    _log.error("Bad build date (not integer) in version string {}", versionStr);
                } catch (IllegalArgumentException iae) {
                    buildDate = -1;
                    _log.error("Bad build date (day of year) in version string {}", versionStr);
                }

                // The event is still created when every field is -1, provided the version had four
                // parts.
                report = EventFactory.createEvent();
                report.setSource(s_AgentVersionSource);
                report.addIntMeasure("release", release);
                report.addIntMeasure("major", major);
                report.addIntMeasure("minor", minor);
                report.addLongMeasure("buildDate", buildDate);

            }
        }

        return report;
    }

    public static void init() {
        _log.debug("Initializing AgentEventFactory...");
        long pid = JVMUtil.getPID();
        // Both sources describe the local machine under the two event names; a negative pid from
        // JVMUtil leaves the health source's process id unset.
        s_AgentHealthSource = SourceFactory.getLocalMachineSource(EVT_AGENT_HEALTH);
        if (pid >= 0) {
            s_AgentHealthSource.setProcessId(pid);
        }
        s_AgentVersionSource = SourceFactory.getLocalMachineSource(EVT_AGENT_VERSION);
        _log.debug("... AgentEventFactory initialization done.");
    }

    /**
     * <p>
     * getProbesEvent.
     * </p>
     * 
     * @return a {@link com.lanvebex.infra.monitoring.model.Event} object.
     */
    public static Event getProbesEvent() {
        // Reports the unplugged-probe counters gathered since the last call, then resets both to
        // zero. The message is the latest kill message when any kill was counted, otherwise the
        // latest no-events message if any were counted, otherwise none.
        Event report = EventFactory.createEvent("probes");
        report.addLongMeasure("nbUnpluggedProbesKilled", UnpluggedProbesStats.getNbKills());
        report.addLongMeasure("nbUnpluggedProbesNoEvents", UnpluggedProbesStats.getNbNoEvents());
        if (UnpluggedProbesStats.getNbKills() > 0) {
            report.setMessage(UnpluggedProbesStats.getLatestKillMessage());
        } else if (UnpluggedProbesStats.getNbNoEvents() > 0) {
            report.setMessage(UnpluggedProbesStats.getLatestNoEventsMessage());
        }
        UnpluggedProbesStats.resetNbKills();
        UnpluggedProbesStats.resetNbNoEvents();
        return report;
    }

}
