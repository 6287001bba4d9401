/*
 * Reports the processes that gained the most CPU time between consecutive pulls. Each pull
 * snapshots processes into a pid-to-seconds map and a pid-to-command-line map, then diffs the
 * times against the map kept from the previous pull. It ranks pids by their gain and adds up to
 * reportMaxProcessNumber command lines to an os.cpu.top event, each rewritten by the regex
 * substitutions that init loads from matching configuration files. The first pull has no earlier
 * map, so it saves an event without entries and only records the baseline; the stored map is
 * replaced at the end of every pull.
 */
package com.lanvebex.infra.monitoring.probes;

import com.lanvebex.infra.globbing.SpecialFilePath;
import com.lanvebex.infra.monitoring.agent.MonitoringPullSource;
import com.lanvebex.infra.monitoring.model.Event;
import com.lanvebex.infra.monitoring.model.EventFactory;
import com.lanvebex.infra.monitoring.model.SourceFactory;
import com.lanvebex.infra.monitoring.probe.itf.ISerializer;
import com.lanvebex.infra.monitoring.util.JSON;
import com.lanvebex.infra.proc.ProcessesSnapshot;
import com.lanvebex.infra.trace.Trace;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Properties;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * Probe listing the processes that used the most CPU time since the previous pull,
 * up to reportMaxProcessNumber entries.
 * It is also possible to substitute a process command line with a more human readable name
 */
public class TopProbe
        extends MonitoringPullSource
{
    /**
     * One map per configuration file read, each from a regex to its replacement, applied in file
     * order by substitute.
     */
    ArrayList<HashMap<String, String>> subs = new ArrayList<HashMap<String, String>>();
    /**
     * CPU seconds from the previous pull; null until the first pull finishes, which is how pull
     * knows to skip ranking.
     */
    HashMap<Integer, Integer> pidTimes = null;
    ProcessesSnapshot snapshot = ProcessesSnapshot.newInstance();
    /**
     * Default cap on ranked entries, replaced by the top_reportMaxProcessNumber parameter when it
     * is given.
     */
    int reportMaxProcessNumber = 10;
    /**
     * Glob patterns expanded in init; each existing regular file that matches them is loaded as a
     * properties file.
     */
    static public String[] configurationPaths = {"/etc/OA_addVMRole_*"};

    public void init()
    {
        String strReportMaxProcessNumber = parameters.get("top_reportMaxProcessNumber");

        if (strReportMaxProcessNumber != null)
        {
            reportMaxProcessNumber = Integer.parseInt(strReportMaxProcessNumber);
        }
        for (String f : SpecialFilePath.interprete(configurationPaths))
        {
            FileInputStream fis = null;
            try
            {
                // The existence and directory checks come first, so a stream is opened only for
                // regular files; the assignment inside the condition leaves fis set for the
                // finally block to close.
                if (new File(f).exists() && !new File(f).isDirectory() && (fis = new FileInputStream(f)) != null)
                {
                    Properties conf = new Properties();
                    conf.load(fis);
                    // The monitoring_top_substitutions property is parsed as JSON into a
                    // string-to-string map.
                    subs.add(new JSON().parseStringHashMap(conf.getProperty("monitoring_top_substitutions")));
                }
            }
            catch (IOException e)
            {
                // A failed read is traced, and the loop moves on to the next file.
                Trace.traceException(e);
            }
            finally
            {
                try
                {
                    if (fis != null)
                    {
                        fis.close();
                    }
                }
                catch (IOException e)
                {
                    Trace.traceException(e);
                }
            }
        }
    }

    /** Converts a "[days-]hh:mm:ss" CPU time into seconds. */
    protected int getSecondsFromCpuTime(String cpuTime)
    {
        int second = 0;
        // For example, "1-02:03:04" splits into days "1" and "02:03:04", giving 86400 + 4 + 180 +
        // 7200 = 93784, while "00:01:30" has no dash and gives 90.
        String[] parts = cpuTime.split("-");
        String[] times;
        if (parts.length == 2)
        {
            second += Integer.parseInt(parts[0]) * 3600 * 24;
            times = parts[1].split(":");
        }
        else
        {
            times = cpuTime.split(":");
        }
        second = second + Integer.parseInt(times[2]) + 60 * Integer.parseInt(times[1]) + Integer.parseInt(times[0]) * 3600;
        return second;
    }

    protected HashMap[] getPidInfos()
    {
        HashMap<Integer, Integer> pidTimes = new HashMap<Integer, Integer>();
        HashMap<Integer, String> names = new HashMap<Integer, String>();
        // The requested field order fixes the indices used below: nv[0] is args, nv[1] is cputime
        // and nv[2] is pid, each a name-value pair whose value sits at [1].
        String[][][] nameValuePairsArray =
                snapshot.getNameValuePairsArray(new String[]{"args", "cputime", "pid"});
        for (String[][] nv : nameValuePairsArray)
        {
            int pid = -1;
            // Processes without a pid, or that ended before they could be read, are dropped, so
            // they never appear in either map.
            if (nv != null && nv[2][1] != null)
            {
                pid = Integer.parseInt(nv[2][1]);
            }
            else
            {
                continue;
            }
            pidTimes.put(pid, getSecondsFromCpuTime(nv[1][1]));

            names.put(pid, nv[0][1]);
        }
        // Returned as a raw array holding times first and names second, which pull unpacks by
        // position.
        return new HashMap[]{pidTimes, names};
    }

    /** Groups pids by the CPU seconds they consumed since the previous snapshot. */
    protected HashMap<Integer, ArrayList<Integer>> getDurationPids(HashMap<Integer, Integer> pidTimes)
    {
        HashMap<Integer, ArrayList<Integer>> durationPids = new HashMap<Integer, ArrayList<Integer>>();
        for (int p : pidTimes.keySet())
        {
            // The parameter shadows the field, so the qualified TopProbe.this.pidTimes reaches the
            // previous pull's times while the bare name refers to the current ones.
            Integer previousTime = TopProbe.this.pidTimes.get(p);
            if (previousTime == null)
            {
                // Pids missing from the previous snapshot, such as newly started processes, are
                // skipped, and so are pids with no positive gain.
                continue;
            }
            // For example, 130 seconds now against 100 before gives the key 30, and two pids that
            // both gained 30 share one list.
            int pTime = pidTimes.get(p) - previousTime;
            if (pTime <= 0)
            {
                continue;
            }
            ArrayList<Integer> pids;
            if ((pids = durationPids.get(pTime)) == null)
            {
                pids = new ArrayList<Integer>();
            }
            pids.add(p);
            durationPids.put(pTime, pids);
        }
        return durationPids;
    }

    public String substitute(String name)
    {
        for (HashMap<String, String> sub : subs)
        {
            for (String pat : sub.keySet())
            {
                // Each key is used as a regex by replaceAll, so its special characters act as
                // pattern syntax and the replacement may use group references such as $1; later
                // maps work on the output of earlier ones.
                name = name.replaceAll(pat, sub.get(pat));
            }
        }
        return name;
    }

    public void fillEventUp(Event event, HashMap<Integer, ArrayList<Integer>> dp, HashMap<Integer, String> names)
    {
        int counter = 0;
        // Largest gain first; pids with an equal gain are reported in their list order.
        SortedSet<Integer> durations = new TreeSet<Integer>(dp.keySet()).descendingSet();
        for (Integer duration : durations)
        {
            for (int pid : dp.get(duration))
            {
                if (counter >= reportMaxProcessNumber)
                {
                    return;
                }
                // Entries are keyed "top0", "top1", ... by rank, stopping after reportMaxProcessNumber.
                event.addExtendedDataElement("top" + counter++, substitute(names.get(pid)));
            }
        }
    }

    public Event newEvent()
    {
        Event event = EventFactory.createEvent();
        event.setSource(SourceFactory.getLocalMachineSource("os.cpu.top"));
        return event;
    }

    public void pull(ISerializer serializer)
    {
        HashMap[] pidinfos = getPidInfos();
        HashMap<Integer, Integer> pidTimes = pidinfos[0];
        HashMap<Integer, String> names = pidinfos[1];

        Event event = newEvent();
        // Ranking needs a previous map, so on the first pull the event is saved with no top
        // entries.
        if (this.pidTimes != null)
        {
            fillEventUp(event, getDurationPids(pidTimes), names);
        }

        serializer.save(event);
        // Stored after saving so the next pull diffs against this snapshot; processes that have
        // since ended drop out of the map.
        this.pidTimes = pidTimes;
    }
}
