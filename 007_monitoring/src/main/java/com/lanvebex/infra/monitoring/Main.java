/*
 * Runs the monitoring agent from the command line, or carries out a single admin task and stops.
 * main calls parseArgs, which first hands the arguments to parseCfgOptions to strip -cfg and the
 * OA option and load the configuration file. It then walks the remaining options, collects
 * unrecognised ones for MonitoringPullSourceFactory, and returns the singleton Config. A null
 * Config (help, version) or a maxPullRequest of 0 (key store edits, probe or variable edits,
 * config display) stops main from starting the agent. Key store, probe and variable changes are
 * also pushed through DynamicConfiguration when a status file shows an agent already running.
 * State is shared through static fields, so parseArgs must run after main has set forcePullfactory
 * and s_agentVersion.
 */
package com.lanvebex.infra.monitoring;

import com.lanvebex.infra.io.Console;
import com.lanvebex.infra.monitoring.agent.Agent;
import com.lanvebex.infra.monitoring.agent.AgentEventFactory;
import com.lanvebex.infra.monitoring.agent.Config;
import com.lanvebex.infra.monitoring.agent.MonitoringAgentDynamicConfigurationParser;
import com.lanvebex.infra.monitoring.agent.MonitoringPullSourceFactory;
import com.lanvebex.infra.monitoring.agent.OptionFactory;
import com.lanvebex.infra.monitoring.configuration.ConfigurationManager;
import com.lanvebex.infra.monitoring.configuration.ConfigurationVariable;
import com.lanvebex.infra.monitoring.configuration.ProbeInstance;
import com.lanvebex.infra.monitoring.dynamic_conf.DynamicConfigForCloud;
import com.lanvebex.infra.monitoring.dynamic_conf.DynamicConfiguration;
import com.lanvebex.infra.monitoring.forcedrecheck.ForcePullFactory;
import com.lanvebex.infra.monitoring.forcedrecheck.JMXAgent;
import com.lanvebex.infra.monitoring.model.Severity;
import com.lanvebex.infra.monitoring.model.SourceFactory;
import com.lanvebex.infra.monitoring.model.Thematic;
import com.lanvebex.infra.monitoring.probe.AgentDefaults;
import com.lanvebex.infra.monitoring.probe.Failure;
import com.lanvebex.infra.monitoring.probe.MonitoringKeyStore;
import com.lanvebex.infra.monitoring.probe.itf.IMonitoringPullSource;
import com.lanvebex.infra.monitoring.proxy.MonitoringPullSourceUnplugger;
import com.lanvebex.infra.optionparsing.DynamicConfigurationParser;
import com.lanvebex.infra.scrambling.KeyStore;
import com.lanvebex.infra.scrambling.KeyStoreException;
import com.lanvebex.infra.trace.StdOutErrRedirect;
import com.matrixone.jsystem.util.Sys;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.joda.time.format.PeriodFormatter;
import org.joda.time.format.PeriodFormatterBuilder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Every member is static, so the fields below act as process-wide state filled in while main and
 * parseArgs run.
 */
public class Main {
    /**
     * Also used by the stdout and stderr wrappers in redirectOutAndErrorToTrace, which send
     * printed text to the INFO and ERROR levels.
     */
    public static final Logger logger = LoggerFactory.getLogger(Main.class);
    /**
     * Values held in parseArgs' nextAction; 0 there means no key store action was requested.
     */
    private static final int ACTION_SETKEY = 1;
    /**
     * Chosen by -delkey, which removes a service entry from the main key store file.
     */
    private static final int ACTION_DELKEY = 2;
    /**
     * doubleDashFilter sets this to false once "--" follows -setckey, and nothing sets it back to
     * true. While it is false, the -setckey branch skips its "missing value" checks, so the
     * service, login and password are taken by position even when they begin with "-".
     */
    private static boolean noDoubleDash = true;

    /**
     * Set in parseArgs before the option loop. displayOptions prints nothing while it is null. Its
     * options map is read after the loop for version, pullPeriod, internalPeriod, JMXSerialization
     * and maxPullRequest.
     */
    public static MonitoringAgentDynamicConfigurationParser parser = null;
    /**
     * Read in main from the specification version in the package manifest of
     * MonitoringPullSourceUnplugger. It is null when the manifest does not give one, and parseArgs
     * then skips the version log line.
     */
    private static String s_agentVersion;
    /**
     * Set by parseCfgOptions from the OA config option. When no other action is chosen, parseArgs
     * parses the service credentials found in this directory.
     */
    private static String OAdir;
    /**
     * Created in main before parseArgs and given the pull sources only after parsing. The same
     * instance is shared with Agent, JMXAgent and DynamicConfigForCloud.
     */
    public static ForcePullFactory forcePullfactory;
    /**
     * Started only in cloud mode with an OA path. main clears its running flag after
     * startMonitoring returns.
     */
    public static DynamicConfigForCloud dConfigForCloud;
    /**
     * Path form of OAdir, also stored in Config. When set, parseCfgOptions adds the OA probe
     * instances and main may start DynamicConfigForCloud.
     */
    private static Path OApath;
    /**
     * Recreated at the start of each parseArgs call. It gathers every option the loop does not
     * recognise, together with its values, and the whole list goes to sourceFactory.parseArguments
     * in a single call after the loop.
     */
    static List<String> pullSourceFactoryArguments;
    /** False when a host program (a servlet container) runs the agent: a failure then only ends the agent. */
    public static boolean exitOnFailure = true;

    // Redirect stdout and stderr to the INFO and ERROR log levels

    public static void redirectOutAndErrorToTrace() {
        // redirect stdout to INFO

            System.setOut(new PrintStream(System.out) {
                // Only print(String) is overridden. Other print overloads and raw write calls
                // still reach the wrapped original stream.
                public void print(String s) {
                    logger.info(s);
                }
            });

        // redirect stderr to ERROR

            System.setErr(new PrintStream(System.err) {
                // Wraps the stream that was stderr at call time, so text printed this way goes to
                // the logger at ERROR level.
                public void print(String s) {
                    logger.error(s);
                }
            });
    }

    /**
     * Order matters here. Cloud dependency check, then Config, then pull sources and their
     * version, then forcePullfactory, then argument parsing. The agent runs only when parsing
     * returns a Config whose maxPullRequest is non-zero.
     */
    public static void main(String[] argv) {

        // Starts as null so the finally block can tell whether a Config was ever obtained.
        Config config = null;
        // Until StdOutErrRedirect takes over, error output goes to stdout, so help text, prompts
        // and admin results all share one console stream.
        System.setErr(System.out);
        try {
            if (logger.isDebugEnabled()) {
                logger.debug("Got {} command line arguments:", argv.length);
                // -1 matches no index, so nothing is masked unless a -setkey or -setckey option is
                // seen.
                int passwordArg = -1;
                for (int i = 0; i < argv.length; i++) {
                    // the password of -setkey / -setckey <service> <login> <password> is not logged
                    if (OptionFactory.isSame(argv[i], OptionFactory.SETKEY) || OptionFactory.isSame(argv[i], OptionFactory.SETCKEY))
                        passwordArg = i + (i + 1 < argv.length && "--".equals(argv[i + 1]) ? 4 : 3);
                    // With "-setkey db admin secret", i is 0 and the next argument is not "--", so
                    // passwordArg is 3 and arg[3] is logged as ****. With "-setckey -- db admin
                    // secret" it becomes 4.
                    logger.debug("  arg[{}]={}", i, i == passwordArg ? "****" : argv[i]);
                }
            }
            // In cloud mode, checkDependency blocks or exits until the PaaS properties file
            // exists, before any configuration is touched.
            boolean isCloud = ServiceMain.checkIsCloud();
            if (isCloud) {
                checkDependency();
            }
            // Assigned before parsing so that, if parseArgs throws and the process does not exit,
            // the finally block can still stop the serializer of this singleton.
            config = Config.getInstance();

            // Passed to parseArgs as the Vector of extra sources, which the cloud extension's
            // checkArg may fill. It is later handed to the source factory, the Agent and
            // forcePullfactory.
            MonitoringPullSourceUnplugger pullSources = new MonitoringPullSourceUnplugger();
            // Must be set before parseArgs, which passes getVersion() to the configuration parser.
            s_agentVersion = pullSources.getClass().getPackage().getSpecificationVersion();


            forcePullfactory = new ForcePullFactory();
            // Returns null for help and version. It returns a Config with maxPullRequest 0 when
            // only an admin action was performed.
            config = parseArgs(pullSources, argv);
            if (config != null && config.getMaxPullRequest() != 0) {
                // From here on, console output is routed to SLF4J, so everything printed during
                // argument parsing has already reached the console.
                StdOutErrRedirect.redirectOutAndErrorToSlf4j();
                pullSources.unplug();
                AgentEventFactory.init();
                // The Agent, forcePullfactory and JMXAgent all work over the same pullSources
                // vector, so sources added during parsing are visible to each of them.
                Agent agent = new Agent(pullSources, forcePullfactory);
                forcePullfactory.setSources(pullSources);
                JMXAgent jmxAgent = new JMXAgent(forcePullfactory);
                jmxAgent.invoke();
                // The cloud dynamic-configuration thread needs both the cloud environment and an
                // OA directory.
                if (isCloud && OApath != null) {
                    dConfigForCloud = new DynamicConfigForCloud(forcePullfactory);
                    dConfigForCloud.start();
                }
                // Runs before monitoring starts so that keys written by an earlier -setkey run
                // into the ".temp" key store are folded into the main key store first.
                manageKeystore(isCloud);
                // The lines after this call run once startMonitoring returns, and they form the
                // shutdown sequence.
                agent.startMonitoring();
                if (dConfigForCloud != null) {
                    dConfigForCloud.running = false;
                }
                // Static shutdown of the pull sources, called only after the cloud thread has been
                // told to stop.
                MonitoringPullSourceUnplugger.shutdown();
                logger.info("The monitoring agent has been shutdown");


            }
        } catch (Throwable e) {
            // Failure carries its own exit code, which becomes the process status. Any other
            // throwable exits with status 1.
            if (e instanceof Failure) {
                Failure failure = (Failure) e;
                logger.error(failure.toString());
                // When false, the error is only logged and main returns, so a host program keeps
                // running.
                if (exitOnFailure)
                    System.exit(failure.getErrorCode());
            } else {
                // Catches Throwable, so errors as well as exceptions end up here and are logged
                // with their stack trace.
                logger.error("Otherwise uncaugth exception", e);
                if (exitOnFailure)
                    System.exit(1);
            }
        } finally {
            // System.exit does not return, so this block runs only on normal completion or when
            // exitOnFailure is false.
            if (config != null) {
                config.stopSerializerNow();
            }

        }

    }

    /**
     * Waits for the PaaS properties file named by Config. With the '/' separator (Unix-like
     * systems) a missing file ends the process with status 1. Otherwise the method polls every 30
     * seconds until the file appears.
     */
    private static void checkDependency() {
        Path path = Config.getInstance().getPaaSPropsFile();
        File f = new File(path.toString());
        // The file is checked again after each sleep; an interrupt is logged and the wait
        // continues.
        while (!f.exists()) {
            try {
                // The path separator is used to choose between exiting and waiting.
                if (File.separatorChar == '/') {
                    logger.info("Exiting the process, as supervision.yaml is not found. Self-Healer will restart MA");
                    System.exit(1);
                } else {
                    // Sleeps first and logs afterwards, so each log line follows a 30 second wait.
                    java.lang.Thread.sleep(30000);
                    logger.info("Waiting 30 second for supervision.yaml");
                }
            } catch (InterruptedException e) {
                logger.error("Error while waiting for dependency");
            }
        }
    }

    /**
     * Applies a pending "<keystore>.temp" file written by -setkey. In cloud mode the temp file
     * replaces the main key store. Otherwise its entries are merged into it. The temp file is
     * deleted only after the copy or merge succeeds, so if either throws it stays for the next
     * start.
     */
    private static void manageKeystore(boolean isCloud) {
        // Both names come from the same MonitoringKeyStore path, which parseArgs has already set
        // from -keystore or the default.
        String path = MonitoringKeyStore.getInstance().getKeystorePath() + ".temp";
        String baseFile = MonitoringKeyStore.getInstance().getKeystorePath();
        if (Files.exists(Paths.get(path))) {
            try {
                if (isCloud) {
                    Files.copy(Paths.get(path), Paths.get(baseFile), StandardCopyOption.REPLACE_EXISTING);
                } else {
                    MonitoringKeyStore.getInstance().getKeystore().merge(baseFile, path);
                }
                // If the delete throws IOException, the main key store has already been updated
                // and only the error log is written.
                Files.delete(Paths.get(path));
            } catch (IOException e) {
                logger.error("Error While append TMP Keystore to actual");
            } catch (KeyStoreException e) {
                logger.warn("No keystore to merge");
            }

        }
    }

    /**
     * Copies the option at initialPos plus every following argument up to the next one that starts
     * with "-". The first element is copied even though it starts with "-". For
     * ["-foo","a","b","-bar"] with initialPos 0, it adds "-foo","a","b", stops at 3 and returns 2,
     * so the caller's i++ lands on "-bar". pullSourceFactoryArguments must already be initialised.
     */
    public static int addPullSourceFactoryArguments(String[] argv, int initialPos) {
        int i;
        for (i = initialPos; i < argv.length && (i == initialPos || !argv[i].startsWith("-")); i++) {
            pullSourceFactoryArguments.add(argv[i]);
        }
        return i - 1;
    }

    /**
     * Parses the command line in two passes. parseCfgOptions loads the configuration first, then
     * an option loop handles agent options and collects the rest. After the loop, the
     * source-factory options are applied, any changed configuration is saved, and at most one key
     * store or display action is carried out. Returns null for help or version, otherwise the
     * Config singleton.
     */
    public static Config parseArgs(Vector<IMonitoringPullSource> extraSource, String[] argv) {

        // Runs first so that the configuration file is loaded before -setProbe, -setVar and the
        // show options act on ConfigurationManager. The -cfg and OA options are removed from the
        // returned array.
        String args[] = parseCfgOptions(argv);
        pullSourceFactoryArguments = new ArrayList<String>();
        Class<?> cloudMain = null;
        IExtraArgs cloudExtra = null;
        Config config = Config.getInstance();

        //Detection of Cloud Extension
        try {
            // The cloud extension is optional and looked up by name. When the class is absent,
            // cloudExtra stays null and unrecognised options go straight to the source factory.
            cloudMain = Class.forName("com.lanvebex.infra.monitoring.cloud.CloudMain");
            logger.info("Found cloud extensions for the agent!");
        } catch (ClassNotFoundException e) {
            cloudMain = null;
        }
        if (cloudMain != null) {
            try {
                // If instantiation fails, the stack trace is printed and cloudExtra stays null,
                // just as if the class were absent.
                cloudExtra = (IExtraArgs) cloudMain.newInstance();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }

        //Parser
        parser = new MonitoringAgentDynamicConfigurationParser(getVersion());
        // Sources defined in the configuration are read before the option loop, and command line
        // sources are added after it.
        MonitoringPullSourceFactory sourceFactory = new MonitoringPullSourceFactory(parser);
        sourceFactory.parseSourcesFromConfiguration();


        // -silent sets this, which stops all thematics and severities from being switched on by
        // default.
        int silentFlag = 0;
        // Only the last -setkey, -setckey or -delkey on the line decides the action, since each
        // one overwrites this value and serviceName.
        int nextAction = 0;
        String serviceName = null;
        String login = null;
        char[] password = null;
        int thematicFlag = 0;
        int severityFlag = 0;
        int showCfgFlag = 0;
        int showEvalCfgFlag = 0;
        // Cleared by the probe, variable and show options, so that those runs edit or print the
        // configuration and then end without monitoring.
        boolean runAgentFlag = true;
        // Set by every configuration edit, so the file is saved once after the loop however many
        // edits were given.
        boolean cfgModifiedFlag = false;
        // Used as the default topic unless the Kafka default topic option replaces it.
        String topicName = "main";
        // One-element array passed to the cloud extension's checkArg. When checkArg returns false,
        // its first element is read back as the position at which to start collecting
        // source-factory arguments.
        int indexArray[] = new int[1];
        int i;
        // Each branch consumes its own values with ++i. The loop's i++ then moves to the next
        // option.
        for (i = 0; i < args.length; i++) {

            String option = args[i];
            logger.debug("Retrieved " + option + " option");


            // Only the first argument is checked here. A later bare word is taken as a value by
            // the option before it or collected by addPullSourceFactoryArguments.
            if (i == 0 && !args[i].startsWith("-")) {
                throw new Failure("Unsupported option: " + option, Failure.INVALID_ARGUMENTS);
            }
            // Returning null tells main not to start the agent.
            if (OptionFactory.isSame(option, OptionFactory.HELP)) {
                displayOptions(false);
                // Don't run the agent
                return null;
            } else // help hidden
                if (OptionFactory.isSame(args[i], OptionFactory.HELP_HIDDEN)) {
                    displayOptions(true);
                    // Don't run the agent
                    return null;
                } else if (OptionFactory.isSame(args[i], OptionFactory.MODENAME)) {

                    // A value counts as missing when the option is last or the next argument
                    // starts with "-". Values beginning with "-" therefore cannot be given to
                    // these options.
                    if (i == args.length - 1 || args[i + 1].startsWith("-")) {
                        throw new Failure("Missing required <name> value for option: " + option, Failure.INVALID_ARGUMENTS);
                    }
                    // Read name value
                    String name = args[++i];
                    logger.debug("Retrieved <name> value: " + name);
                    config.setModeName(name);

                    // The message is optional and is taken only when a further non-option argument
                    // follows the name.
                    if (i < args.length - 1 && !args[i + 1].startsWith("-")) {
                        // Read optional message value
                        String message = args[++i];
                        logger.debug("Retrieved <message> value: " + message);
                        config.setModeMessage(message);
                    }

                } else if (OptionFactory.isSame(args[i], OptionFactory.KAFKA_DEFAULT_TOPIC)) {

                    if (i == args.length - 1 || args[i + 1].startsWith("-")) {
                        throw new Failure("Missing required <topicName> value for option: " + option, Failure.INVALID_ARGUMENTS);
                    }
                    // Read topic name value
                    topicName = args[++i];
                    logger.debug("Retrieved <topicName> value: " + topicName);

                } else if (OptionFactory.isSame(args[i], OptionFactory.OUTPUT_FILE)) {

                    if (i == args.length - 1 || args[i + 1].startsWith("-")) {
                        throw new Failure("Missing required <path> value for option: " + option, Failure.INVALID_ARGUMENTS);
                    }
                    // Read path value
                    String path = args[++i];
                    logger.debug("Retrieved <path> value: " + path);
                    config.setOutputFile(path);

                    // maxSize is optional, like the mode message above.
                    if (i < args.length - 1 && !args[i + 1].startsWith("-")) {
                        // Read optional maxSize value
                        String maxSize = args[++i];
                        logger.debug("Retrieved <maxSize> value: " + maxSize);
                        try {
                            // Any parse error becomes an INVALID_ARGUMENTS Failure, for example
                            // "10MB", which Integer.valueOf rejects.
                            config.setOutputFileMaxSize(Integer.valueOf(maxSize));
                        } catch (Throwable t) {
                            throw new Failure("Invalid <maxSize> number value for option " + option + ": " + maxSize, Failure.INVALID_ARGUMENTS);
                        }
                    }

                } else if (OptionFactory.isSame(args[i], OptionFactory.KEYSTORE_FILE)) {

                    if (i == args.length - 1 || args[i + 1].startsWith("-")) {
                        throw new Failure("Missing required <path> value for option: " + option, Failure.INVALID_ARGUMENTS);
                    }
                    // Read path value
                    String path = args[++i];
                    logger.debug("Retrieved <path> value: " + path);
                    // When no key store path is given, a default is chosen after the loop.
                    MonitoringKeyStore.getInstance().setKeystorePath(path);

                } else if (OptionFactory.isSame(args[i], OptionFactory.SETKEY)) {

                    if (i == args.length - 1 || args[i + 1].startsWith("-")) {
                        throw new Failure("Missing required <service> value for option: " + option, Failure.INVALID_ARGUMENTS);
                    }
                    // Read service value
                    serviceName = args[++i];
                    logger.debug("Retrieved <service> value: " + serviceName);

                    // When the login is not on the command line, it is read from the console. If
                    // the console returns null, the literal "prompt" is used.
                    if (i == args.length - 1 || args[i + 1].startsWith("-")) {
                        System.out.println("Please enter the login name: ");
                        char[] loginForm = Console.readPassword();
                        if (loginForm != null)
                            login = new String(loginForm);
                        else
                            login = "prompt";
                    } else {
                        // Read login value
                        login = args[++i];
                    }
                    logger.debug("Retrieved <login> value: " + login);

                    // The password is kept as a char array and is never written to the debug log.
                    if (i == args.length - 1 || args[i + 1].startsWith("-")) {
                        System.out.println("Please enter the password: ");
                        char[] passwordForm = Console.readPassword();
                        if (passwordForm != null)
                            password = passwordForm;
                        else
                            password = "prompt".toCharArray();
                    } else {
                        // Read password value
                        password = args[++i].toCharArray();
                        logger.debug("Retrieved <password> value: ****");
                    }

                    if (serviceName != null && login != null && password != null) {
                        // all the expected values are collected
                        nextAction = ACTION_SETKEY;
                    }

                } else if (OptionFactory.isSame(args[i], OptionFactory.SETCKEY)) {

                    // Lets "--" follow -setckey so that values starting with "-" can be passed.
                    // For "-setckey -- svc -x pw", the checks below are skipped and "-x" becomes
                    // the login.
                    i = doubleDashFilter(args, i);

                    if (noDoubleDash && (i == args.length - 1 || args[i + 1].startsWith("-"))) {
                        throw new Failure("Missing required <service> value for option: " + option, Failure.INVALID_ARGUMENTS);
                    }
                    // Read service value
                    serviceName = args[++i];
                    logger.debug("Retrieved <service> value: " + serviceName);

                    if (noDoubleDash && (i == args.length - 1 || args[i + 1].startsWith("-"))) {
                        System.out.println("Please enter the login name: ");
                        char[] loginForm = Console.readPassword();
                        if (loginForm != null)
                            login = new String(loginForm);
                        else
                            login = "prompt";
                    } else {
                        // Read login value
                        login = args[++i];
                    }
                    logger.debug("Retrieved <login> value: " + login);

                    if (noDoubleDash && (i == args.length - 1 || args[i + 1].startsWith("-"))) {
                        System.out.println("Please enter the password: ");
                        char[] passwordForm = Console.readPassword();
                        if (passwordForm != null)
                            password = passwordForm;
                        else
                            password = "prompt".toCharArray();
                    } else {
                        // Read password value
                        password = args[++i].toCharArray();
                        logger.debug("Retrieved <password> value: ****");
                    }

                    // If the optional cloud MonitoringCrypt class exists, its static
                    // decrypt(String) is applied to the password. When the class or method is
                    // missing, the password is used as given.
                    try {
                        Class<?> encryptor = Class.forName("com.lanvebex.infra.monitoring.cloud.util.MonitoringCrypt");
                        Method method = null;
                        method = encryptor.getMethod("decrypt", String.class);
                        String tmp = new String(password);
                        tmp = (String) method.invoke(null, tmp);
                        password = tmp.toCharArray();
                    } catch (ClassNotFoundException e) {

                    } catch (NoSuchMethodException e) {

                    } catch (IllegalAccessException e) {
                    } catch (InvocationTargetException e) {
                        // A failure inside decrypt is logged with its cause, and the password
                        // keeps its undecrypted value.
                        logger.error("ckey issue", e.getCause());
                    }

                    if (serviceName != null && login != null && password != null) {
                        // all the expected values are collected
                        nextAction = ACTION_SETKEY;
                    }

                } else if (OptionFactory.isSame(args[i], OptionFactory.DELKEY)) {

                    if (i == args.length - 1 || args[i + 1].startsWith("-")) {
                        throw new Failure("Missing required <service> value for option: " + option, Failure.INVALID_ARGUMENTS);
                    }
                    // Read service value
                    serviceName = args[++i];
                    logger.debug("Retrieved <service> value: " + serviceName);
                    // all the expected values are collected
                    nextAction = ACTION_DELKEY;

                } else if (OptionFactory.isSame(args[i], OptionFactory.SILENT)) {

                    silentFlag = 1;

                } else if (OptionFactory.isSame(args[i], OptionFactory.ALLOW_SELFSIGNEDCERTS)) {
                    // Installs the process-wide HttpsURLConnection defaults as soon as the option
                    // is seen.
                    init();
                } else if (OptionFactory.isSame(args[i], OptionFactory.HOSTNAME)) {

                    if (i == args.length - 1 || args[i + 1].startsWith("-")) {
                        throw new Failure("Missing required <host name> value for option: " + option, Failure.INVALID_ARGUMENTS);
                    }
                    // Read host name value
                    String hostname = args[++i];
                    logger.debug("Retrieved <host name> value: " + hostname);
                    // Overrides the local host name held by SourceFactory.
                    SourceFactory.setLocalHostame(hostname);

                } else if (OptionFactory.isSame(args[i], OptionFactory.PIDFILE)) {

                    if (i == args.length - 1 || args[i + 1].startsWith("-")) {
                        throw new Failure("Missing required <path> value for option: " + option, Failure.INVALID_ARGUMENTS);
                    }
                    // Read path value
                    String pidPath = args[++i];
                    logger.debug("Retrieved <path> value: " + pidPath);
                    config.setPidPath(pidPath);
                    // The PID file is written at once, during parsing, even if the run later turns
                    // out to be an admin action.
                    GeneratePID(config);
                } else if (OptionFactory.isSame(args[i], OptionFactory.SETPROBE)) {
                    // -setProbe edits the configuration and does not start the agent.
                    runAgentFlag = false;
                    // -setProbe <name> <subject> [instance] {parameter=value}
                    String probeName = null;
                    String probeSubject = null;
                    String probeInstanceId;
                    // read name
                    if (i == args.length - 1 || args[i + 1].startsWith("-")) {
                        throw new Failure("Missing required <name> value for option: " + option, Failure.INVALID_ARGUMENTS);
                    }
                    probeName = args[++i];
                    logger.debug("Retrieved <name> value: " + probeName);
                    // read subject
                    if (i == args.length - 1 || args[i + 1].startsWith("-")) {
                        throw new Failure("Missing required <name> value for option: " + option, Failure.INVALID_ARGUMENTS);
                    }
                    probeSubject = args[++i];
                    logger.debug("Retrieved <subject> value: " + probeSubject);
                    // read instance id
                    if (i < args.length - 1 && !args[i + 1].startsWith("-") && args[i + 1].indexOf(':') < 0 && args[i + 1].indexOf('=') < 0) {
                        // Read instance id value
                        probeInstanceId = args[++i];
                        logger.debug("Retrieved <instance> value: " + probeInstanceId);
                    } else {
                        probeInstanceId = probeName + '.' + probeSubject;
                    }

                    ConfigurationManager configMgr = ConfigurationManager.getInstance();
                    ProbeInstance probe = configMgr.setProbeInstance(probeInstanceId, probeName, probeSubject);
                    cfgModifiedFlag = true;
                    // read modifiable values
                    while (i + 1 < args.length && args[i + 1].charAt(0) != '-') {
                        String parameterValue = args[++i];
                        System.out.println(parameterValue);
                        int index = parameterValue.indexOf('=');

                        // The prefixes are tested before '=', so "condition:a=b" is stored whole
                        // as a condition.
                        if (parameterValue.startsWith("condition:")) {
                            probe.setCondition(parameterValue.substring("condition:".length()));
                        } else if (parameterValue.startsWith("period:")) {
                            // For example "period:1h2m3s" stores 3723 seconds.
                            int seconds = parsePeriod(parameterValue.substring("period:".length()), option);
                            probe.setPeriod(seconds);
                        } else if (parameterValue.startsWith("active:")) {
                            probe.setActive(Boolean.parseBoolean(parameterValue.substring("active:".length())));
                        } else if (index > 0) {
                            // parameter=value
                            String paramName = parameterValue.substring(0, index);
                            String paramValue = parameterValue.substring(index+1);

                            // A value in braces names a configuration variable. Its first and last
                            // characters are stripped, so "host={srv}" looks up "srv". The
                            // variable's evaluated value is stored, not a reference to it.
                            if (paramValue.startsWith("{")) {
                                // value refers to a variable: X={varname}
                                String varName = paramValue.substring(1, paramValue.length()-1);
                                // lookup variable value
                                List<ConfigurationVariable> vars = ConfigurationManager.getInstance().getVariables();
                                for (ConfigurationVariable var: vars) {
                                    if (var.getName().equals(varName)) {
                                        probe.setParameter(paramName, var.getEvaluatedValue());
                                        break;
                                    }
                                }
                                // if the variable is missing, the parameter is not set
                            } else {
                                probe.setParameter(paramName, paramValue);
                            }
                        } else {
                            // Any other parameter, such as one with no '=' or starting with '=',
                            // rejects the whole command line.
                            throw new Failure("Invalid string (" + parameterValue + ")" + " parameter for option: " + option, Failure.INVALID_ARGUMENTS);
                        }
                    } // while
                    // When a status file exists, the change is also sent to the running agent and
                    // the result is printed.
                    if (DetectRunningMode(config).equals("Running")) {
                        DynamicConfiguration dyn = new DynamicConfiguration();
                        if (dyn.setProbe(probe)) {
                            System.out.println("Operaton status: Successful");
                        } else {
                            System.out.println("Operaton status: Failed");
                        }

                    }
                } else if (OptionFactory.isSame(args[i], OptionFactory.RMPROBE)) {
                    runAgentFlag = false;
                    // -rmProbe <name> <subject>
                    String probeName = null;
                    String probeSubject = null;
                    // read name
                    if (i == args.length - 1 || args[i + 1].startsWith("-")) {
                        throw new Failure("Missing required <name> value for option: " + option, Failure.INVALID_ARGUMENTS);
                    }
                    probeName = args[++i];
                    logger.debug("Retrieved <name> value: " + probeName);
                    // read subject
                    if (i == args.length - 1 || args[i + 1].startsWith("-")) {
                        throw new Failure("Missing required <name> value for option: " + option, Failure.INVALID_ARGUMENTS);
                    }
                    probeSubject = args[++i];
                    logger.debug("Retrieved <subject> value: " + probeSubject);

                    // Removal addresses the default "<name>.<subject>" instance id.
                    ConfigurationManager configMgr = ConfigurationManager.getInstance();
                    String instanceName = probeName + '.' + probeSubject;
                    // Fetched before removal so that the same instance can be sent to a running
                    // agent. If none exists, "Failed" is printed.
                    ProbeInstance toRM = configMgr.getProbeInstance(instanceName);
                    configMgr.rmProbeInstance(probeName, instanceName);
                    cfgModifiedFlag = true;

                    if (DetectRunningMode(config).equals("Running")) {
                        DynamicConfiguration dyn = new DynamicConfiguration();
                        if (toRM != null && dyn.rmProbe(toRM)) {
                            System.out.println("Operaton status: Successful");
                        } else {
                            System.out.println("Operaton status: Failed");
                        }

                    }
                } else if (OptionFactory.isSame(args[i], OptionFactory.SETVAR)) {
                    // -setVar stores the variable in the configuration, and it is saved after the
                    // loop.
                    runAgentFlag = false;
                    // -setVar <name> <value>
                    if (i == args.length - 1 || args[i + 1].startsWith("-")) {
                        throw new Failure("Missing required <name> value for option: " + option, Failure.INVALID_ARGUMENTS);
                    }
                    String varName = args[++i];
                    logger.debug("Retrieved <name> value: " + varName);
                    if (i == args.length - 1 || args[i + 1].startsWith("-")) {
                        throw new Failure("Missing required <value> value for option: " + option, Failure.INVALID_ARGUMENTS);
                    }
                    String varValue = args[++i];
                    logger.debug("Retrieved <value> value: " + varValue);
                    ConfigurationManager configMgr = ConfigurationManager.getInstance();
                    configMgr.setVariable(varName, varValue);
                    cfgModifiedFlag = true;

                    if (DetectRunningMode(config).equals("Running")) {
                        DynamicConfiguration dyn = new DynamicConfiguration();
                        if (dyn.setVar(varName, varValue)) {
                            System.out.println("Operaton status: Successful");
                        } else {
                            System.out.println("Operaton status: Failed");
                        }

                    }
                } else if (OptionFactory.isSame(args[i], OptionFactory.RMVAR)) {
                    // -rmVar removes the variable from the configuration and from a running agent.
                    runAgentFlag = false;
                    // -rmVar <name>
                    if (i == args.length - 1 || args[i + 1].startsWith("-")) {
                        throw new Failure("Missing required <name> value for option: " + option, Failure.INVALID_ARGUMENTS);
                    }
                    String varName = args[++i];
                    logger.debug("Retrieved <name> value: " + varName);
                    ConfigurationManager configMgr = ConfigurationManager.getInstance();
                    configMgr.rmVariable(varName);
                    cfgModifiedFlag = true;
                    if (DetectRunningMode(config).equals("Running")) {
                        DynamicConfiguration dyn = new DynamicConfiguration();
                        if (dyn.rmVar(varName)) {
                            System.out.println("Operaton status: Successful");
                        } else {
                            System.out.println("Operaton status: Failed");
                        }

                    }
                } else if (OptionFactory.isSame(args[i], OptionFactory.SHOWCFG)) {

                    // -showCfg and -showEvalCfg exclude each other. Whichever comes second raises
                    // a Failure.
                    runAgentFlag = false;
                    // -showCfg
                    if (showEvalCfgFlag != 0) {
                        throw new Failure("cannot use both " + OptionFactory.SHOWCFG + " and " + OptionFactory.SHOWEVALCFG + " options in same command line", Failure.INVALID_ARGUMENTS);
                    }
                    showCfgFlag = 1;

                } else if (OptionFactory.isSame(args[i], OptionFactory.SHOWEVALCFG)) {

                    runAgentFlag = false;
                    // -showEvalCfg
                    if (showCfgFlag != 0) {
                        throw new Failure("cannot use both " + OptionFactory.SHOWEVALCFG + " and " + OptionFactory.SHOWCFG + " options in same command line", Failure.INVALID_ARGUMENTS);
                    }
                    showEvalCfgFlag = 1;

                } else if (cloudExtra != null) {
                    // With the cloud extension, an unrecognised option sets the host name to the
                    // vm_instance_id PaaS property, and the process exits with status 1 if that
                    // property is missing. The option is then offered to checkArg. Only when
                    // checkArg returns false are the arguments collected for the source factory.
                    String instanceName = config.getPaaSProps().getProperty("vm_instance_id");
                    if (instanceName == null) {
                        logger.error("Missing vmInstanceID in PaaSProperties (/etc/pod/supervision.yaml)");
                        System.exit(1);
                    }
                    SourceFactory.setLocalHostame(instanceName);
                    indexArray[0] = i;
                    if (!cloudExtra.checkArg(extraSource, args, indexArray))
                        i = addPullSourceFactoryArguments(args, indexArray[0]);
                } else
                    i = addPullSourceFactoryArguments(args, i);

        }
        // Every collected option is parsed at once, which fills parser.options for the reads
        // below.
        sourceFactory.parseArguments(pullSourceFactoryArguments.toArray(new String[0]));
        // -version is printed by the parser and, like -help, runs nothing
        if (Boolean.TRUE.equals(parser.options.get("version")))
            return null;

        // One save covers all probe and variable edits. A failure becomes an IO_ERROR Failure
        // naming the file.
        if (cfgModifiedFlag) {
            try {
                ConfigurationManager.getInstance().save();
            } catch (Exception e) {
                e.printStackTrace();
                logger.error("while saving configuration", e);
                throw new Failure("couldn't save configuration to file: " + ConfigurationManager.getPath().toString(), Failure.IO_ERROR);
            }
        }

        // Each period is applied only when the option is present, so the Config defaults stay
        // otherwise.
        Integer pullPeriod = (Integer) parser.options.get("pullPeriod");
        if (pullPeriod != null) {
            config.setPullPeriod(pullPeriod);
        }

        Integer heartbeatPeriod = (Integer) parser.options.get("internalPeriod");
        if (heartbeatPeriod != null) {
            config.internalPeriod = heartbeatPeriod;
        }

        config.setEventsSerializedAsJMX((Boolean) parser.options.get("JMXSerialization"));

        // A maxPullRequest of 0 from the command line also keeps main from starting the agent.
        Integer maxPull = (Integer) parser.options.get("maxPullRequest");
        if (maxPull != null) {
            config.setMaxPullRequest(maxPull);
        }
        if (cloudExtra != null) {
            // Called a second time with all-null arguments after the command line has been
            // processed.
            cloudExtra.checkArg(null, null, null);
        }
        config.setDefaultTopicName(topicName);

        // Probe instances from the configuration are added before the extra sources gathered
        // during parsing.
        sourceFactory.addProbeInstancesUsingCfg();
        logger.debug("extraSource.size()={}", extraSource.size());
        sourceFactory.addSources(extraSource);

        // The default key store path is used only when none was set and either a key store action
        // was requested or the ENOUSR environment variable is unset.
        if (MonitoringKeyStore.getInstance().getKeystorePath() == null) {
            if (nextAction == ACTION_SETKEY || nextAction == ACTION_DELKEY || Sys.getEnv("ENOUSR") == null) {
                String keystorePath = AgentDefaults.getDefaultKeyStorePath();
                MonitoringKeyStore.getInstance().setKeystorePath(keystorePath);
                logger.info("Using default key store path: " + keystorePath);
            }
        }

        // -setkey writes to "<keystore>.temp", not to the main file. manageKeystore copies or
        // merges that file on a later agent start, since this run ends with maxPullRequest 0.
        if (nextAction == ACTION_SETKEY) {
            config.setMaxPullRequest(0);
            // An existing temp file is loaded first, so several -setkey runs build up keys in it.
            KeyStore keyStore = new KeyStore(MonitoringKeyStore.getInstance().getKeystorePath() + ".temp");
            if (keyStore.fileExists()) {
                try {
                    keyStore.load();
                } catch (Exception e) {
                    throw new Failure("cannot load key store: ", Failure.IO_ERROR, e);
                }
            }
            keyStore.setKey(serviceName, login, password);
            logger.info("Set key in the key store for service: " + serviceName);
            try {
                keyStore.save();
                logger.debug("Saved the updated key store.");
            } catch (Exception e) {
                throw new Failure("cannot save key store: ", Failure.IO_ERROR, e);
            }
            // Printed because key store runs never start monitoring.
            logger.info("Note: in order to start the Monitoring agent, do not use -setkey nor -delkey options.");
            if (DetectRunningMode(config).equals("Running")) {
                DynamicConfiguration dyn = new DynamicConfiguration();
                if (dyn.setkey(serviceName, login, password)) {
                    System.out.println("Operaton status: Successful");
                } else {
                    System.out.println("Operaton status: Failed");
                }
            }

        } else if (nextAction == ACTION_DELKEY) {

            config.setMaxPullRequest(0);
            // -delkey works on the main key store file itself, which must already exist.
            KeyStore keyStore = new KeyStore(MonitoringKeyStore.getInstance().getKeystorePath());
            if (!keyStore.fileExists()) {
                throw new Failure("Key store file not found:" + keyStore.getPath(), Failure.INVALID_ARGUMENTS);
            }
            try {
                keyStore.load();
            } catch (Exception e) {
                throw new Failure("cannot load key store: ", Failure.IO_ERROR, e);
            }
            keyStore.deleteKey(serviceName);
            logger.info("Delete key in the key store for service: " + serviceName);
            try {
                keyStore.save();
                logger.info("Saved the updated key store.");
            } catch (Exception e) {
                throw new Failure("cannot save key store: ", Failure.IO_ERROR, e);
            }
            if (DetectRunningMode(config).equals("Running")) {
                DynamicConfiguration dyn = new DynamicConfiguration();
                if (dyn.delkey(serviceName)) {
                    System.out.println("Operaton status: Successful");
                } else {
                    System.out.println("Operaton status: Failed");
                }
            }
        } else if (showCfgFlag != 0) {
            showCfg(false);

        } else if (showEvalCfgFlag != 0) {
            showCfg(true);

        } else if (OAdir != null) {

            logger.debug("checking probe credentials...");
                OAServiceCredentialsParser oaCredentials = new OAServiceCredentialsParser(Paths.get(OAdir));
                oaCredentials.parseServiceCredentials();

        }
        // Probe, variable and show runs end here without starting the agent.
        if (!runAgentFlag) {
            config.setMaxPullRequest(0);
        }

        // thematicFlag stays 0 in this method, so every thematic is switched on whenever there is
        // no config file and -silent was not given.
        if (thematicFlag == 0 && config.getConfigFile() == null && silentFlag == 0) {
            // No thematic option is mentioned on command line and no config file.
            // All thematic are active by default.
            Thematic[] thematics = Thematic.getThematicList();
            for (int j = 0; j < thematics.length; j++) {
                thematics[j].setActive(true);
            }
        }
        // Severities follow the same rule as thematics.
        if (severityFlag == 0 && config.getConfigFile() == null && silentFlag == 0) {
            // no severity option is mentioned on command line and no config file.
            // All severities are active by default.
            Severity[] severities = Severity.getSeverityList();
            for (int j = 0; j < severities.length; j++) {
                severities[j].setActive(true);
            }
        }

        // The version and configuration are logged only when the agent is about to run.
        if (config.getMaxPullRequest() != 0) {
            String version = getVersion();
            if (version != null) {
                logger.info("monitoring agent version: " + version);
            }
            logger.info(config.toString());
        }
        return config;

    }

    /**
     * Writes the current process id to the path held in Config, replacing any existing file after
     * a warning. deleteOnExit is registered first, so the file is removed at normal JVM exit. A
     * write error is only logged, and parsing goes on.
     */
    private static void GeneratePID(Config config) {
        if (config.getPidPath() != null) {
            String pidPath = config.getPidPath();
            File pidFile = new File(pidPath);
            pidFile.deleteOnExit();
            if (pidFile.exists()) {
                logger.warn("PID file already exists at: " + pidPath);
            }
            try (PrintWriter out = new PrintWriter(pidFile)) {
                out.print(config.getSelfPid());
                logger.info("PID is written path:{}", pidFile.getAbsolutePath());
            } catch (Exception e) {
                logger.error("Error while writing the agent's PID into pid file {}", pidPath,
                        e);
            }
        }


    }

    /**
     * When "--" follows the option at actualPos, the method records this in noDoubleDash and
     * returns the index of "--". For ["-setckey","--","svc"] with actualPos 0 it returns 1, and
     * the caller's ++i then reads "svc".
     */
    private static int doubleDashFilter(String[] args, int actualPos) {

        if (actualPos < args.length - 1) {
            String nextOption = args[actualPos + 1];
            if ("--".equals(nextOption)) {
                noDoubleDash = false;
                actualPos++;
            }
        }
        return actualPos;
    }


    /**
     * Prints variables and probe instances from ConfigurationManager. Values are printed raw or
     * evaluated as asked. A condition is printed only when set and a period only when positive.
     */
    private static void showCfg(boolean bShowEvaluatedValue) {
        System.out.println("Monitoring agent configuration");
        System.out.println("==============================\n");
        ConfigurationManager configMgr = ConfigurationManager.getInstance();
        System.out.println("Variables");
        System.out.println("=========");
        List<ConfigurationVariable> vars = configMgr.getVariables();
        for (ConfigurationVariable var : vars) {
            System.out.print("name:" + var.getName());
            String value;
            if (bShowEvaluatedValue) {
                value = var.getEvaluatedValue();
            } else {
                value = var.getUnevaluatedValue();
            }
            System.out.println(" value:" + value);
        }
        System.out.println("\nProbe instances");
        System.out.println("===============");
        List<ProbeInstance> probes = configMgr.getProbeInstances();
        for (ProbeInstance probe : probes) {
            System.out.print("name:" + probe.getName() //
                    + " subject:" + probe.getSubject() //
                    + " instance:" + probe.getInstanceId() //
                    + " active:" + probe.isActive() //
                    + (probe.getCondition() != null ? " condition:" + probe.getCondition() : "") //

            );
            int period = probe.getPeriod();
            if (period > 0) {
                System.out.print(" period:" + period);

            }
            List<String> parameterNames = probe.getParameterNames();
            for (String parameterName : parameterNames) {
                String parameterValue;
                if (bShowEvaluatedValue) {
                    parameterValue = probe.getEvaluatedParameter(parameterName);
                } else {
                    parameterValue = probe.getUnevaluatedParameter(parameterName);
                }
                System.out.print(" " + parameterName + "=" + parameterValue);
            }
            System.out.println("");
        }

    }

    /**
     * Converts an hours/minutes/seconds string to a number of seconds with Joda-Time. "1h2m3s"
     * gives 3600+120+3 = 3723. Text that does not match raises an INVALID_ARGUMENTS Failure naming
     * the option.
     */
    static int parsePeriod(String period, String option) throws Failure {
        int seconds = -1;
        PeriodFormatter hms = new PeriodFormatterBuilder() //
                .appendHours().appendSuffix("h") //
                .appendMinutes().appendSuffix("m") //
                .appendSeconds().appendSuffix("s") //
                .toFormatter();
        try {
            // The period holds only hours, minutes and seconds, so converting it to a standard
            // duration is exact.
            seconds = hms.parsePeriod(period).toStandardDuration().toStandardSeconds().getSeconds();

        } catch (IllegalArgumentException iaex) {
            throw new Failure("not XXhYYmZZs form for period (" + period + ") in period:" + " parameter for option: " + option, Failure.INVALID_ARGUMENTS);
        }
        return seconds;
    }

    /**
     * First pass over the arguments. It removes -cfg and the OA option with their values and
     * returns the rest in their original order. It then sets the configuration path, loads the
     * file if it exists, and adds probe instances from the OA directory when one was given.
     */
    private static String[] parseCfgOptions(String[] args) {
        Vector<String> v = new Vector<String>(args.length);
        Path cfgPath = null;
        for (int i = 0; i < args.length; i++) {
            String arg = args[i];
            // -cfg is matched literally with equals, while the OA option goes through
            // OptionFactory.isSame.
            if (arg.equals("-cfg")) {
                if (i == args.length - 1 || args[i + 1].startsWith("-")) {
                    throw new Failure("Missing required <path>  value for option: -cfg", Failure.INVALID_ARGUMENTS);
                }
                String path = args[++i];
                logger.debug("Retrieved <path> value: " + path);
                cfgPath = Paths.get(path);
                continue;
            } else if (OptionFactory.isSame(args[i], OptionFactory.OA_CONFIG)) {

                if (i == args.length - 1 || args[i + 1].startsWith("-")) {
                    throw new Failure("Missing required <path> value for option: " + arg, Failure.INVALID_ARGUMENTS);
                }
                // Read path value
                OAdir = args[++i];
                logger.debug("Retrieved <path> value: " + OAdir);
                OApath = Paths.get(OAdir);
                Config config = Config.getInstance();
                config.setOAPath(OApath);
                continue;
            } else {
                v.add(arg);
            }
        }

        if (cfgPath == null) {
            // Without -cfg, the path ConfigurationManager already holds is kept.
            cfgPath = ConfigurationManager.getPath();
        }

        // Read the config file
        ConfigurationManager.setPath(cfgPath);
        if (Files.exists(cfgPath)) {
            // A path that exists but is a directory or unreadable is rejected, while a missing
            // file only logs the path that will be used.
            if (!Files.isRegularFile(cfgPath) || !Files.isReadable(cfgPath)) {
                throw new Failure("Invalid configuration file  " + cfgPath.toAbsolutePath().toString(), Failure.INVALID_CONFIGURATION);
            }

            try {
                ConfigurationManager configMgr = ConfigurationManager.getInstance();
                configMgr.load();
                logger.info("Monitoring agent configuration loaded from file: {}", cfgPath.toString());
            } catch (Exception e) {
                e.printStackTrace();
                // A load error ends parsing with INVALID_CONFIGURATION and the underlying message.
                throw new Failure("unsuccesful loading of configuration file  " + cfgPath.toAbsolutePath().toString() + ", got error: " + e.getMessage(), Failure.INVALID_CONFIGURATION);
            }
        } else {
            logger.info("Monitoring agent configuration file path: {}", cfgPath.toString());
        }
        // The OA files' probe instances join those of the configuration file.
        if (OApath != null) {
            // Runs after the file is loaded, so the OA probe instances join those from the file.
            OAProbeInstancesParser oaProbesParser = new OAProbeInstancesParser(OApath, Config.getInstance().getPaaSProps());
            oaProbesParser.parseProbeInstances();
        }


        String[] newArgs = new String[v.size()];
        v.toArray(newArgs);
        return newArgs;
    }

    /**
     * Prints the command line help from the CLI parser. Hidden options are included only for the
     * hidden help option.
     */
    private static void displayOptions(boolean showUndocumented) {
        if (parser != null) {
            parser.parsers.get(DynamicConfigurationParser.ParserKind.CLI).printHelp(showUndocumented);
        }
    }


    /**
     * Installs process-wide HttpsURLConnection defaults. A server chain is accepted if the JDK's
     * default trust managers accept it, or if it is a single certificate that is within its
     * validity dates and signed by its own key.
     */
    static void init() {
        // Create a trust manager that takes the chains the JDK trusts, and a lone self-signed certificate
        final X509TrustManager jdkTrust;
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory use the JDK's default trust store.
            factory.init((java.security.KeyStore) null);
            jdkTrust = (X509TrustManager) factory.getTrustManagers()[0];
        } catch (Exception e) {
            e.printStackTrace();
            // If the JDK trust manager cannot be built, the defaults are left untouched.
            return;
        }
        TrustManager[] trustCerts = new TrustManager[]{new X509TrustManager() {

            public X509Certificate[] getAcceptedIssuers() {
                return jdkTrust.getAcceptedIssuers();
            }

            public void checkClientTrusted(X509Certificate[] certs, String authType) throws CertificateException {
                jdkTrust.checkClientTrusted(certs, authType);
            }

            public void checkServerTrusted(X509Certificate[] certs, String authType) throws CertificateException {
                try {
                    jdkTrust.checkServerTrusted(certs, authType);
                } catch (CertificateException e) {
                    // The fallback applies only to one certificate whose subject equals its
                    // issuer. Any other chain rejected by the JDK is rejected with the JDK's
                    // exception.
                    if (certs == null || certs.length != 1 || !certs[0].getSubjectX500Principal().equals(certs[0].getIssuerX500Principal()))
                        throw e;
                    // An expired or not-yet-valid certificate throws a CertificateException
                    // subclass and is rejected.
                    certs[0].checkValidity();
                    try {
                        // Verifying the certificate with its own public key shows that it really
                        // is self-signed. Otherwise the JDK's original exception is thrown.
                        certs[0].verify(certs[0].getPublicKey());
                    } catch (GeneralSecurityException notSelfSigned) {
                        throw e;
                    }
                }
            }
        }};

        try {
            SSLContext context = SSLContext.getInstance("SSL");
            context.init(null, trustCerts, new SecureRandom());

            // Affects HttpsURLConnection instances created after this call.
            HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Asked only when the certificate does not name the host: the host name is still checked
        HostnameVerifier hv = new HostnameVerifier() {
            // Returning false rejects every connection that reaches this verifier.
            public boolean verify(String hostname, SSLSession session) {
                return false;
            }
        };

        HttpsURLConnection.setDefaultHostnameVerifier(hv);
    }

    /**
     * Returns "Running" when the status file named by Config exists, otherwise "Run". Callers push
     * live changes only on "Running".
     */
    public static String DetectRunningMode(Config config) {
        String modename = "Run";
        if (config.getStatusFile().exists()) {
            modename = "Running";
        }
        return modename;
    }

    /**
     * Returns null until main has read the manifest version, or when the manifest does not give
     * one.
     */
    public static String getVersion() {
        return s_agentVersion;
    }
}
