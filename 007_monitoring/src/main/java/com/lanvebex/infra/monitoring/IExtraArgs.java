package com.lanvebex.infra.monitoring;

import com.lanvebex.infra.monitoring.probe.itf.IMonitoringPullSource;

import java.util.Vector;

/**
 * Implemented by the optional cloud extension (com.lanvebex.infra.monitoring.cloud.CloudMain),
 * which Main loads by name to handle the command-line arguments it does not know.
 */
public interface IExtraArgs {
    /**
     * @param extraSource the sources the extension may add to
     * @param args the command line
     * @param index index[0] is the argument to check; the extension moves it past what it took
     * @return true when the extension took the argument
     */
    boolean checkArg(Vector<IMonitoringPullSource> extraSource, String[] args, int[] index);
}
