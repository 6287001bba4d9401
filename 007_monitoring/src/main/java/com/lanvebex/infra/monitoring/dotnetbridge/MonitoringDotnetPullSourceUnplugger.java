/*
 * Builds the command line that runs a .NET launcher executable for one pull source and starts it
 * through cmd.exe. launchMonitoringPullSourceCLR reads the source's executable, class, names and
 * subject. It also gathers the param and result file paths, the logging locations, the host name
 * and an optional keystore path, and passes each through escapeForCmd. After waiting a random
 * jitter it hands the string to launchClr, which blocks until the process ends. The class extends
 * Vector, but the code here uses only its static methods.
 */
package com.lanvebex.infra.monitoring.dotnetbridge;

import com.lanvebex.infra.monitoring.agent.MonitoringPullSource;
import com.lanvebex.infra.monitoring.agent.MonitoringPullSourceFactory;
import com.lanvebex.infra.monitoring.model.SourceFactory;
import com.lanvebex.infra.monitoring.probe.MonitoringKeyStore;
import com.lanvebex.infra.monitoring.probe.itf.IMonitoringPullSource;
import com.lanvebex.infra.monitoring.proxy.MonitoringPullSourceUnplugger;
import com.lanvebex.infra.monitoring.proxy.SerializerMonitoringPullSourceProxy;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Random;
import java.util.Vector;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MonitoringDotnetPullSourceUnplugger extends Vector<IMonitoringPullSource> {

    private static final long serialVersionUID = 1L;
    static String separator = File.separator;
    private static final Logger logger = LoggerFactory.getLogger(SerializerMonitoringPullSourceProxy.class);

    /**
     * The source must be a MonitoringPullSource, because it is cast three times; any other type
     * throws ClassCastException. The returned process has already finished, and it is null when it
     * could not be started.
     */
    public static Process launchMonitoringPullSourceCLR(IMonitoringPullSource monitoringPullSource) {

        String assemblyName = ((MonitoringPullSource) monitoringPullSource).getImplementationExe();
        String className = ((MonitoringPullSource) monitoringPullSource).getImplementationClass();
        String probeName = ((MonitoringPullSource) monitoringPullSource).getName();
        String instanceName = monitoringPullSource.getInstanceName();
        String condition = monitoringPullSource.getSubject();
        String keystorePath = MonitoringKeyStore.getInstance().getKeystorePath();
        Path probeInstanceParamsPath = SerializerMonitoringPullSourceProxy.getProbeInstanceParamsPath(probeName, instanceName);
        Path probeInstanceResultPath = SerializerMonitoringPullSourceProxy.getProbeInstanceResultPath(probeName, instanceName);

        // The arguments follow this fixed order: launcher, assembly, class, params path, result
        // path, probe name, subject, instance name, log directory, log configuration directory,
        // app name, host and, last and optional, the keystore path.
        StringBuilder cmd = new StringBuilder(escapeForCmd(MonitoringPullSourceFactory.getProbesDllPath() + "DotnetProbeLauncher.exe"));
        cmd.append(' ').append(escapeForCmd(assemblyName))
                .append(' ').append(escapeForCmd(className))
                .append(' ').append(escapeForCmd(probeInstanceParamsPath))
                .append(' ').append(escapeForCmd(probeInstanceResultPath))
                .append(' ').append(escapeForCmd(probeName))
                .append(' ').append(escapeForCmd(condition))
                .append(' ').append(escapeForCmd(instanceName));

        String dotnet_agent_log_dir = MonitoringPullSourceUnplugger.getValueFromSystemPropertiesAndEnvironment("LOGDIR");
        // Only the directory that holds the logback configuration file is passed, not the file
        // itself.
        Path dotnet_agent_log_files_prefix = Paths.get(MonitoringPullSourceUnplugger.getValueFromSystemPropertiesAndEnvironment("logback.configurationFile")).getParent();
        // For probe cpu and instance a1 this gives -cpu-a1.
        String appName = "-" + probeName + "-" + instanceName;
        cmd.append(' ').append(escapeForCmd(dotnet_agent_log_dir))
                .append(' ').append(escapeForCmd(dotnet_agent_log_files_prefix))
                .append(' ').append(escapeForCmd(appName));

        String csHost = SourceFactory.getLocalHostame();
        cmd.append(' ').append(escapeForCmd(csHost));

        // With no keystore path the argument is left out, so the launcher gets one argument fewer.
        if (keystorePath != null)
            cmd.append(' ').append(escapeForCmd(keystorePath));

        int jitter = ((MonitoringPullSource) monitoringPullSource).getJitter();
        if (jitter > 0) {
            Random generator = new Random();
            // nextInt(jitter + 1) picks whole seconds from 0 to jitter inclusive, e.g. 0 to 5 for
            // a jitter of 5. Multiplying by 1000L gives milliseconds as a long. An interrupted
            // sleep ends early and the launch still happens.
            int randomSleepTime = generator.nextInt(jitter + 1);
            logger.trace("Jitter is: {}s, random sleep is: {}s", jitter, randomSleepTime);
            try {
                Thread.sleep(randomSleepTime * 1000L);
            } catch (InterruptedException e) {
            }
        }

        return launchClr(cmd.toString());
    }

    /**
     * Quotes one argument for cmd.exe: null becomes "null", line breaks become spaces, a value with
     * a space or a tab is put in double quotes (where cmd takes metacharacters as they are), and
     * elsewhere each cmd metacharacter gets a caret before it, e.g. a&b becomes a^&b.
     */
    private static String escapeForCmd(Object value) {
        String s = String.valueOf(value);
        if (s.indexOf(' ') >= 0 || s.indexOf('\t') >= 0)
            return '"' + s.replace('\r', ' ').replace('\n', ' ') + '"';
        StringBuilder sb = new StringBuilder(s.length());
        for (char c : s.toCharArray()) {
            if (c == '\r' || c == '\n') {
                sb.append(' ');
                continue;
            }
            if ("^&|<>()%!\"".indexOf(c) >= 0) {
                sb.append('^');
            }
            sb.append(c);
        }
        return sb.toString();
    }

    /**
     * Because of /WAIT and waitFor, the call blocks until the probe run ends. On an interrupt the
     * started process is still returned; if start throws an IOException it stays null.
     */
    private static Process launchClr(String cmd) {
        Process p = null;
        try {
            // "" is the window title, so a quoted program path is not taken for it; /B keeps the
            // program in the same console and /high raises its priority class. Its output is not
            // read, so it is discarded rather than left to fill the pipe.
            ProcessBuilder pb = new ProcessBuilder("cmd", "/C start \"\" /B /high /WAIT " + cmd);
            pb.redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD);
            logger.debug("exec: " + pb.command());
            p = pb.start();
            p.waitFor();
            p.destroy();
        } catch (InterruptedException e) {
            logger.error("Error while spawining pull source", e);
        } catch (IOException e) {
            logger.error("Error while spawining pull source", e);
        }
        return p;
    }
}
