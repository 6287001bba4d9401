package com.lanvebex.infra.monitoring.mcs;

import com.lanvebex.infra.monitoring.agent.MonitoringPullSource;
import com.lanvebex.infra.monitoring.model.Event;
import com.lanvebex.infra.monitoring.model.Source;
import com.lanvebex.infra.monitoring.model.SourceFactory;
import com.lanvebex.infra.monitoring.probe.CredentialsStore;
import com.lanvebex.infra.monitoring.probe.Failure;
import com.lanvebex.infra.monitoring.probe.MonitoringKeyStore;
import com.lanvebex.infra.monitoring.probe.itf.ISerializer;
import com.matrixone.jsystem.util.Sys;

import java.net.URI;
import java.net.URISyntaxException;

import matrix.db.Context;
import matrix.util.MatrixException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Entry point for the monitoring of an ENOVIA server
 *
 *
 */
public class ENOServer extends MonitoringPullSource {

    static final Logger logger = LoggerFactory.getLogger(ENOServer.class);

    // URL protocol for which the context is created from host and port only, without protocol prefix
    public static String RMISERVER_PROTOCOL = "rmiserver";

    private Source s_sourceStatus;
    private Source s_sourceMemory;
    private Source s_sourceThread;
    private Source s_sourceADK;
    private Source s_sourceDB;
    private Source s_sourceTransaction;
    private Source s_sourceHandle;
    private Source s_sourceTCK;
    private Source s_sourceSettings;

    private String url;
    private String keyStoreKey;
    private Context context;

    /**
     * extract the input parameters provided
     */
    public void initParameters() {
        // only parameter specific to ENOVIA monitoring
        url = this.parameters.get("URL");

        // note that this parameter can only be present for local
        // monitoring (via the ENOAgent)
        setKeyStoreKey(this.parameters.get("enoviaServerKeyStoreKey"));
    }

    public void init() {

        logger.debug("init ENOServer");
        initParameters();

        // as soon as a sensor is missing in jsystem
        // ENOEventFactory.getServerUnavailableEvent
        // should be adapted
        s_sourceStatus = SourceFactory.getLocalMachineSource("healthCheck");
        s_sourceMemory = SourceFactory.getLocalMachineSource("memory");
        s_sourceThread = SourceFactory.getLocalMachineSource("thread");
        s_sourceADK = SourceFactory.getLocalMachineSource("adk");
        s_sourceDB = SourceFactory.getLocalMachineSource("db");
        s_sourceTransaction = SourceFactory.getLocalMachineSource("transaction");
        s_sourceHandle = SourceFactory.getLocalMachineSource("handle");
        s_sourceTCK = SourceFactory.getLocalMachineSource("tck");
        s_sourceSettings = SourceFactory.getLocalMachineSource("settings");

        logger.debug("done init ENOServer");
    }

    /**
     * @param keyStoreKey specific to ENOAgent in place monitoring
     */
    private void setKeyStoreKey(String keyStoreKey) {
        this.keyStoreKey = keyStoreKey;
    }

    /**
     * @return the keystore key
     */
    private String getKeystoreKey() {
        return this.keyStoreKey;
    }

    /**
     * @return the context
     */
    public Context getContext() {
        return this.context;
    }

    /**
     * This prepare the context to connect to the MCS
     */
    public void setContext() {
        // A keystore key selects an in-place connection from within ENOVIA. Otherwise the
        // connection is built from the URL.
        if (this.keyStoreKey == null) {
            this.context = getContext(this.url);
        } else {
            this.context = getContextFromWithinEnovia(getKeystoreKey());
        }
    }

    /**
     * Retrieve ENOVIA credentials for MCS monitoring from the monitoring keystore
     *
     * @param service MCS service name
     *
     * @return 2 string array with user,password
     */
    protected static String[] getLogin(String service) {

        // If the keystore is missing, or the login or password is null, a Failure is thrown.
        String user;
        String password;

        CredentialsStore store = MonitoringKeyStore.getInstance().getCredentialsStore();

        if (store != null) {
            logger.debug("Searching user/password for service: " + service);
            user = store.getLogin(service);
            // The user name is logged only when the ENOAGENT_INTERNAL environment variable is set.
            if (Sys.getEnv("ENOAGENT_INTERNAL") != null) {
                logger.debug("tmpUser: " + user);
            }
            // Both the login and the password must be non-null. Otherwise a Failure with code 3 is
            // thrown, and it propagates to the caller.
            char[] pass = store.getPassword(service);
            if (user != null && pass != null) {
                password = new String(pass);
                if (Sys.getEnv("ENOAGENT_INTERNAL") != null) {
                    logger.trace("pwd: <hidden>");
                }
            } else {
                String msg = "Cannot retrieve user/password for service " + service + " from keystore file: " + store.getPath();
                logger.error(msg);
                throw new Failure(msg, Failure.INVALID_CONFIGURATION);
            }
        } else {
            String msg = "Missing keystore file for MCS monitoring";
            logger.error(msg);
            throw new Failure(msg, Failure.INVALID_CONFIGURATION);
        }

        return new String[]{user, password};

    }

    /**
     * Create a context object for MCS monitoring exclusively
     *
     * @param url
     *            server url, can be rmimatrix:// or rmiserver://
     *
     */
    public static Context getContext(String url) {

        // Returns null when the URL is malformed, or when building the context fails. In that case
        // the Throwable is logged and ctx may still be null.
        Context ctx = null;

        // java.net.URL knows no rmiserver or rmimatrix handler, so the URL is read as a URI.
        URI uri;
        try {
            uri = new URI(url);
        } catch (URISyntaxException e) {
            logger.error("malformed URL: {}", url, e);
            return null;
        }

        String protocol = uri.getScheme(); // can be: rmiserver or rmimatrix
        String host = uri.getHost();
        // getPort returns -1 when the URL has no explicit port. The service key would then contain
        // ":-1".
        int port = uri.getPort();
        String suffix = uri.getPath();
        String server = host + ":" + port + suffix;
        String user = "";
        String pwd = "";
        try {

            String fullService = protocol + "://" + server;
            String[] credentials = getLogin(fullService);

            user = credentials[0];
            pwd = credentials[1];
            // The rmiserver protocol connects with host and port only, and with an empty protocol
            // string.
            if (protocol.equals(RMISERVER_PROTOCOL)) {
                String rmiserver = host + ":" + port; // no suffix here
                logger.debug("before new Context(" + rmiserver + ")");
                ctx = new Context(rmiserver);

                logger.debug("before ctx.setProtocol(\"\")");
                ctx.setProtocol("");

            } else { // matrix protocol
                logger.debug("before new Context(" + server + ")");
                ctx = new Context(server);

                // note that protocol must be specified
                // with a ':' as suffix
                logger.debug("before ctx.setProtocol(" + protocol + ")");
                // The matrix protocol is set with a trailing colon, e.g. "rmimatrix:".
                ctx.setProtocol(protocol + ":");

            }

            logger.debug("before setuser( <user>)");
            ctx.setUser(user);
            logger.debug("before setPassword");
            ctx.setPassword(pwd);
            if (Sys.getEnv("ENOAGENT_INTERNAL") != null) {
                logger.debug("u: " + user);
            }
            logger.debug("Created context for establishing ENOVIA server connection: " + protocol + "://" + server);

        } catch (Throwable e) {
            logger.error("Failed to create context for establishing ENOVIA server connection: " + protocol + "://" + server, e);
        }

        return ctx;
    }

    /**
     * Create an in-place context for MCS monitoring
     *
     */
    public static Context getContextFromWithinEnovia(String keystoreKey) {
        Context context = null;
        try {
            context = new Context("");

            // user and password retrieval from
            // enovia within enovia

            String credentials[] = ENOServer.getLogin(keystoreKey);
            logger.debug("before setUser");
            context.setUser(credentials[0]);
            logger.debug("before setPassword");
            context.setPassword(credentials[1]);
        } catch (MatrixException e) {
            logger.error("Failed to create context for establishing ENOVIA server connection: " + keystoreKey, e);
            return null;
        }
        return context;

    }

    /**
     * Pull all metrics/sensors and construct the events
     *
     */
    public void pull(ISerializer serializer) {

        logger.debug("pulling monitoring data for mcs");

        try {
            // A new context is created on every pull and shut down in the finally block, so no
            // connection outlives a pull.
            this.setContext();

            // a failed connection, or no context to connect with, is reported as a server
            // unavailable event
            try {
                if (this.context == null)
                    throw new MatrixException("no context could be created for " + this.url);
                this.context.connect();
            } catch (MatrixException e) {
                logger.error("Connection to MCS server failed with exception: ", e);
                Event event = ENOEventFactory.getServerUnavailableEvent(s_sourceStatus, e.getMessage());
                event.setStatus(Event.Status.KO);
                serializer.save(event);
                return;
            }

            ENOMonitorServer monitorServer = new ENOMonitorServer();
            if (monitorServer.pull(this.context)) {
                ENOMonitorContext monitorContext = new ENOMonitorContext();
                if (monitorContext.pull(this.context)) {
                    // pid from the 'monitor server' command
                    long pid = 0;
                    try {
                        // A missing or non-numeric PID is reported as process id 0.
                        pid = Long.parseLong(monitorServer.getPID());
                    } catch (NumberFormatException ex) {
                        pid = 0;
                    }

                    // All sources get the same PID, from the 'monitor server' command.
                    s_sourceStatus.setProcessId(pid);
                    Event event = ENOEventFactory.getServerStatusEvent(s_sourceStatus, monitorServer, monitorContext);
                    event.setStatus(Event.Status.OK);
                    serializer.save(event);

                    s_sourceMemory.setProcessId(pid);
                    serializer.save(ENOEventFactory.getServerMemoryUsageEvent(s_sourceMemory, monitorContext));

                    s_sourceThread.setProcessId(pid);
                    serializer.save(ENOEventFactory.getServerThreadCountersEvent(s_sourceThread, monitorServer, monitorContext));

                    s_sourceADK.setProcessId(pid);
                    serializer.save(ENOEventFactory.getADKCountersEvent(s_sourceADK, monitorContext));

                    s_sourceDB.setProcessId(pid);
                    serializer.save(ENOEventFactory.getDBCountersEvent(s_sourceDB, monitorContext));

                    s_sourceTransaction.setProcessId(pid);
                    serializer.save(ENOEventFactory.getTransactionCountersEvent(s_sourceTransaction, monitorContext));

                    s_sourceHandle.setProcessId(pid);
                    serializer.save(ENOEventFactory.getHandleCountersEvent(s_sourceHandle, monitorContext));

                    s_sourceTCK.setProcessId(pid);
                    serializer.save(ENOEventFactory.getTclCountersEvent(s_sourceTCK, monitorContext));

                    s_sourceSettings.setProcessId(pid);
                    serializer.save(ENOEventFactory.getKernelSettingsEvent(s_sourceSettings, this.context));
                }
            }
        } finally {
            if (this.context != null)
                try {
                    this.context.shutdown();
                } catch (MatrixException e) {
                    logger.error("context shutdown failure", e);
                }
        }
    }

    /**
     * Verify if an instance is the right one
     *
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        ENOServer other = (ENOServer) obj;
        if (url == null) {
            if (other.url != null)
                return false;
        } else if (!url.equals(other.url))
            return false;
        return true;
    }

    /**
     * Get the server name
     *
     */
    @Override
    public String toString() {
        // The URL is read lazily, so toString works before init has run.
        if (url == null) {
            initParameters();
        }

        return url;
    }

}
