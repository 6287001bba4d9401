package com.lanvebex.infra.monitoring;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Restarts the monitoring agent as its service does: ServiceMain -stop, then ServiceMain -start
 * with this process's arguments (output file and keystore, when the service properties lack them).
 * AgentTraceProxy.restartMA launches it with -DRestartCause.
 */
public class AgentRestartProcess {

    private static final Logger logger = LoggerFactory.getLogger(AgentRestartProcess.class);

    public static void main(String[] args) {
        logger.info("Restarting the monitoring agent, cause: {}", System.getProperty("RestartCause"));
        ServiceMain.main(new String[] { "-stop" });
        // "-start" goes first, then this process's arguments in their order; with no arguments
        // ServiceMain gets just { "-start" }.
        String[] start = new String[args.length + 1];
        start[0] = "-start";
        System.arraycopy(args, 0, start, 1, args.length);
        ServiceMain.main(start);
    }
}
