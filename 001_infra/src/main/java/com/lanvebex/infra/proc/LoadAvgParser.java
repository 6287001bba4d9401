/*
 * Parses one line in the /proc/loadavg format into three load averages and a running/total task
 * count. It returns null when the input is null, malformed or holds a bad number, and logs the
 * problem rather than throwing.
 */
package com.lanvebex.infra.proc;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LoadAvgParser {
    private static final Logger _log = LoggerFactory.getLogger(LoadAvgParser.class);

    public static class LoadAvg {   
        
        public float loadavg1m;  // load average over the last minute
        public float loadavg5m;  // load average over the last 5 minutes
        public float loadavg15m; // load average over the last 15 minutes
        
        public int   runningTasks; // The number of currently running processes 
        public int   countTasks;   // The total number of processes in the system 

    }

    public static LoadAvg parse(String data) {
        LoadAvg loadAvg = null;
        if (data != null) {
            data = data.trim();
            try {
                // Negative sentinels mark fields not yet parsed, so the final check rejects the
                // result if any field is left unset.
                float avgs[]      = { -1.0f, -1.0f, -1.0f };
                int   tasks[] = { -1, -1};
                String[] values = data.split(" ");
                // Exactly five space-separated fields are expected, e.g. "0.20 0.18 0.12 1/80
                // 11206", and the fifth is never read. A doubled space yields an empty field and
                // fails this count.
                if (values.length == 5) {
                    for (int i = 0; i < 3; i++) {
                        avgs[i] = Float.parseFloat(values[i]);
                    }

                    // The fourth field splits on '/' into running and total counts, e.g. "1/80"
                    // gives 1 and 80.
                    String[] tasksVals = values[3].split("/");
                    if( tasksVals.length == 2 ) {
                        for (int i = 0; i < 2; i++) {
                            tasks[i] = Integer.parseInt(tasksVals[i]);
                        }
                    } else {
                        _log.error("missing or extra '/' separator in 4th field of /proc/loadavg string: {}", data);
                    }
                } else {
                    _log.error("found {} fields instead of expected 5 in /proc/loadavg string: {}", values.length, data);
                }

                // Task counts must be strictly positive while averages may be zero, so "0/80" is
                // rejected.
                if ((avgs[0] >= 0.0) && (avgs[1] >= 0.0) && (avgs[2] >= 0.0) && (tasks[0] > 0) && (tasks[1] > 0)) {
                    loadAvg = new LoadAvg();
                    loadAvg.loadavg1m      = avgs[0];
                    loadAvg.loadavg5m      = avgs[1];
                    loadAvg.loadavg15m     = avgs[2];
                    loadAvg.runningTasks = tasks[0];
                    loadAvg.countTasks   = tasks[1];
                }
            } catch (NumberFormatException err) {
                _log.error("Couln't parse of one the numeric field of {}, got error: {}", data, err.getMessage());
            }
        }
        return loadAvg;
    }

}
