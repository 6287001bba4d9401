/*
 * Keeps a list of monitoring pull sources, and unplug() swaps each one chosen by isToBeUnplugged
 * for a SerializerMonitoringPullSourceProxy that carries its name, period, jitter, condition and
 * parameters, then starts a ProbeWatcher. The static launch methods build a command line for a
 * child JVM with tight memory limits, the current classpath, logging, proxy and PID options, and
 * positional arguments that name the probe. launchMonitoringPullSourceJVM passes this class's own
 * name as the class to load, so the child side is main. There the probe is rebuilt from those
 * arguments and a parameters file, init is called, then pull writes into a file serializer. The
 * install path and classpath are read once at class load, and unplugAll and additionalOptions are
 * shared static switches.
 */
package com.lanvebex.infra.monitoring.proxy;

import com.lanvebex.infra.monitoring.agent.Config;
import com.lanvebex.infra.monitoring.agent.MonitoringPullSource;
import com.lanvebex.infra.monitoring.model.SourceFactory;
import com.lanvebex.infra.monitoring.probe.MonitoringKeyStore;
import com.lanvebex.infra.monitoring.probe.itf.IMonitoringPullSource;
import com.lanvebex.infra.monitoring.probe.itf.IUnpluggable;
import com.lanvebex.infra.proc.JVMUtil;
import com.lanvebex.infra.scrambling.KeyStore;
import com.lanvebex.infra.trace.Trace;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Type;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Properties;
import java.util.Random;
import java.util.Vector;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Being a Vector, the list is synchronized per call, and unplug() rewrites its elements in place.
 */
public class MonitoringPullSourceUnplugger extends Vector<IMonitoringPullSource> {
	
	final static Logger _logger = LoggerFactory.getLogger(MonitoringPullSourceUnplugger.class);
	private static final long serialVersionUID = 7287925957579194851L;
	
	/**
	 * When true, isToBeUnplugged returns true for every source whatever its type.
	 */
	public static boolean unplugAll = false;

	
	static Properties properties = System.getProperties();
	protected static String MODEL_PACKAGE = "com.lanvebex.infra.monitoring.model.";
	static String JAR_STARTER_CLASS = " com.lanvebex.enosysteminfra.enosysjarstarter.JarStarter ";

	static String CATInstallPath = getValueFromSystemPropertiesAndEnvironment("CATInstallPath");
	/**
	 * Runs after the initializer above, so the fallback variable is used only when neither a
	 * property nor an environment variable named CATInstallPath exists.
	 */
	static
	{
		CATInstallPath = (CATInstallPath==null? getValueFromSystemPropertiesAndEnvironment("ENOVIA_INSTALL") : CATInstallPath);
	}
	/**
	 * The child JVM gets this as its -cp, so it sees the same classes as the current process; the
	 * java.class.path property is preferred over the CLASSPATH environment variable.
	 */
	static String JAVA_CLASSPATH = getValueFromSystemPropertiesAndEnvironment("java.class.path", "CLASSPATH");
	
	/**
	 * Looks up a system property first and falls back to an environment variable, which may have a
	 * different name; returns null when both are absent.
	 */
	static String getValueFromSystemPropertiesAndEnvironment(String prop_name_in_bp, String prop_name_in_stadalone)
	{
		String value = properties.getProperty(prop_name_in_bp);
		return (value==null?System.getenv(prop_name_in_stadalone):value);
	}
	public static String getValueFromSystemPropertiesAndEnvironment(String prop_name)
	{
		return getValueFromSystemPropertiesAndEnvironment(prop_name, prop_name);
	}

	// Indicates if a monitoring pull source is to be unplugged or not
	public static boolean isToBeUnplugged(IMonitoringPullSource mps)
	{
		if (unplugAll) {
			return true;
		}
		// A MonitoringPullSource decides for itself; any other source is unplugged only if it
		// implements IUnpluggable.
		if (mps instanceof MonitoringPullSource) {
			return ((MonitoringPullSource)mps).isUnpluggable();
		} else {
			return (mps instanceof IUnpluggable);
		}
	}
	/**
	 * Returns either a proxy replacing mps or mps itself, so callers can store the result
	 * unconditionally.
	 */
	public static IMonitoringPullSource filter(IMonitoringPullSource mps)
	{
		boolean toBeUnplugged = isToBeUnplugged(mps);
		_logger.debug((toBeUnplugged ? "": "not ") + "unplugging IMonitoringPullSource: " + mps);
		return (toBeUnplugged ? unplug(mps) : mps );
	}
	
	static boolean busWasLaunched = false;
	
	/**
	 * Extends IOException so launchJvm can throw it under its existing throws clause; the message
	 * is fixed.
	 */
	static class CATInstallPathMissing extends IOException {
		private static final long serialVersionUID = 3577141742960713796L;
		public String getMessage() {
			return "Please set CATInstallPath as an environment variable or as a Java property!";
		}
	}
	
	/**
	 * Builds a -D option for each logging setting found, with paths normalized, so /a/./b becomes
	 * /a/b. The logbackMA.configurationFile value is re-emitted under the name
	 * logback.configurationFile, and LOGITEM is added only for a non-null item.
	 */
	public static List<String> getLogOptions(String logitem){
		
		List<String> optionsList = new ArrayList<String>();
		final String[] LOG_PROPERTIES = new String[]{ "LOGDIR", "log4j.configuration", "org.apache.commons.logging.Log" };
		
		for(String prop : LOG_PROPERTIES){
			String propVal = getValueFromSystemPropertiesAndEnvironment(prop);
			if(propVal != null){
				Path p = Paths.get(propVal);
				optionsList.add("-D"+prop+"="+ p.normalize());
			}
		}

		String logbackPropVal = getValueFromSystemPropertiesAndEnvironment("logbackMA.configurationFile");
		logger.debug("Got logger value {}", logbackPropVal);
		if(logbackPropVal != null){
			Path p = Paths.get(logbackPropVal);
			optionsList.add("-D" + "logback.configurationFile" + "=" + p.normalize());
		}
		if(logitem != null)
			optionsList.add("-DLOGITEM=" + logitem);

		return optionsList;
	}
	
	
	/**
	 * Same lookups as getLogOptions, but returned as one string with each option preceded by a
	 * space, values left unnormalized and no LOGITEM; an empty string means no setting was found.
	 */
	public static String getLogOptionsString (){
		
		StringBuilder builder = new StringBuilder();
		final String[] LOG_PROPERTIES = new String[]{ "LOGDIR", "log4j.configuration", "org.apache.commons.logging.Log" };
		
		for(String prop : LOG_PROPERTIES){
			
			String propVal = getValueFromSystemPropertiesAndEnvironment(prop);
			if(propVal != null){
				
				builder.append(" -D" + prop + "=" + propVal);
			}
		}
		
		String logbackPropVal = getValueFromSystemPropertiesAndEnvironment("logbackMA.configurationFile");
		logger.debug("Got logger value {}", logbackPropVal);
		if(logbackPropVal != null)
			builder.append(" -D" + "logback.configurationFile" + "=" + logbackPropVal);
		
		return builder.toString();
	}
	
	/**
	 * Throws before building anything when the install path is unknown. Arguments go after the
	 * starter class and are split on single spaces, so no argument value may contain a space. On
	 * Unix-like hosts the child is returned while still running; on Windows it runs through cmd
	 * with start /WAIT, and this method blocks until the child exits.
	 */
	public static Process launchJvm(String mainClassName, String args, String logItem, String probeInstance) throws IOException
	{
		if (CATInstallPath == null) {
			throw new CATInstallPathMissing();
		}
		
		Process child = null;
		
		List<String> commandsList = new ArrayList<String>();
		commandsList.add(JVMUtil.getJVMProcessPath());
		
		// Small heap and memory options for the spawned JVM
		commandsList.add("-Xmx128m");
		commandsList.add("-Xss228k");
		// Java 11 and later take a percentage; older versions get the MaxRAMFraction options.
		if (Runtime.version().feature() >= 11) {
			commandsList.add("-XX:MaxMetaspaceSize=64m");
			// with 11 we use a percentage of the total RAM available
			commandsList.add("-XX:MaxRAMPercentage=5");
		} else {
			commandsList.add("-XX:MaxMetaspaceSize=32m");
			// otherwise we divide by 20 the total amount of RAM available
			commandsList.add("-XX:MaxRAMFraction=20");
		}
   
		// Class-sharing and idle-tuning flags for OpenJ9, added only on non-Windows hosts, which
		// are detected by the '/' path separator.
		if (System.getProperty("java.vendor").equals("Eclipse OpenJ9") && (File.separatorChar=='/')) {
	        commandsList.add("-Xshareclasses");
	        commandsList.add("-XX:SharedCacheHardLimit=200m");
	        commandsList.add("-Xscmx60m");
	        commandsList.add("-XX:+IdleTuningGcOnIdle");
	        commandsList.add("-Xtune:virtualized");
		}
		
		// Adds a JDWP agent only when probe.debug is true and probe.instance equals probeInstance,
		// which launchMonitoringPullSourceJVM forms as probeName.subject; with suspend=y the child
		// waits for a debugger before running.
		if(System.getProperty("probe.debug")!= null && System.getProperty("probe.debug").equalsIgnoreCase("true") && System.getProperty("probe.instance").equalsIgnoreCase(probeInstance)){
			
			logger.info("**********Debugging instance {} **********",probeInstance);
			
			// Use the configured debug port, or 1044 by default
			String debugPort = System.getProperty("probe.debugPort");
			if (debugPort != null){
				commandsList.add("-agentlib:jdwp=transport=dt_socket,server=y,suspend=y,address=localhost:" + debugPort + ",timeout=60000");
			}else{
				commandsList.add("-agentlib:jdwp=transport=dt_socket,server=y,suspend=y,address=localhost:1044,timeout=60000");
			}
		}
				
		commandsList.add("-cp");
		commandsList.add(JAVA_CLASSPATH);
		
		// Passed as a property so the child finds it through its own property lookup, even when it
		// was resolved here from the environment.
		commandsList.add("-DCATInstallPath="+CATInstallPath);
		commandsList.add("-Djava.io.tmpdir="+System.getProperty("java.io.tmpdir"));
		commandsList.addAll(getLogOptions(logItem));
		// ENOVIA
		commandsList.add("-DENOrtvType=MKMK");

		// The starter class, not this one, is the child's main class; the class to load is carried
		// in this property.
		commandsList.add("-DENOLoaderMainClass="+mainClassName);
		
		// propagate proxySet to the spawned JVM
		if (null!=System.getProperty("proxySet")) commandsList.add("-DproxySet="+System.getProperty("proxySet"));

		// Add proxy arguments if set, for spawned probes
		if (System.getProperty("http.proxyHost") != null)
			commandsList.add("-Dhttp.proxyHost=" + System.getProperty("http.proxyHost"));

		if (System.getProperty("http.proxyPort") != null)
			commandsList.add("-Dhttp.proxyPort=" + System.getProperty("http.proxyPort"));

		if (System.getProperty("https.proxyHost") != null)
			commandsList.add("-Dhttps.proxyHost=" + System.getProperty("https.proxyHost"));

		if (System.getProperty("https.proxyPort") != null)
			commandsList.add("-Dhttps.proxyPort=" + System.getProperty("https.proxyPort"));
		
		// use the same method as other JVM for PID management
		commandsList.add("-DPIDPath="+Config.getInstance().getPidPath());
		
		// additional options
		if(getAdditionalOptionsList() != null)
			commandsList.addAll(getAdditionalOptionsList());
			
		// trim strips the spaces around the constant so it forms a single argument.
		commandsList.add(JAR_STARTER_CLASS.trim());
		if(getOptionsAsList(args)!= null)
			commandsList.addAll(getOptionsAsList(args));		

	    	// launch as a child process
		    if (File.separatorChar=='/') {
				ProcessBuilder pb = new ProcessBuilder(commandsList);
				logger.debug("exec: " + pb.command());
				child = pb.start();
		    }
		    else {
				try {
					// cmd receives the whole command as one string, so the arguments are joined
					// with single spaces, and any value containing a space would be split apart.
					String command = String.join(" ", commandsList);
					ProcessBuilder pb = new ProcessBuilder("cmd", "/C start /B /high /WAIT " + command);
					logger.debug("exec: " + pb.command());
					child = pb.start();

					// Waits for the child to finish, so on Windows the returned Process has
					// already exited; an interruption is only logged, and the process is still
					// returned.
					child.waitFor();
					child.destroy();
				} catch (InterruptedException e) {
					logger.error("Error while spawining pull source" , e);
				}
		    }				
		
		// The child is registered with the shutdown hook only when no additional options are
		// configured.
		if(additionalOptions.equals("")){

			// register as a child process of current Java seesion
			// by calling ShutDownHook register function
			ShutDownHook.register(child);
		}
		return child;
	}
	
	private static List<String> getAdditionalOptionsList() {
		
		return getOptionsAsList(additionalOptions);
	}

	/**
	 * Splits on single spaces; null or empty input yields null rather than an empty list, so
	 * callers check for null. Consecutive spaces produce empty entries: "a  b" gives a, an empty
	 * string, then b.
	 */
	private static List<String> getOptionsAsList(String options) {

		List<String> optionsList = null;
		
		if(options != null && options.length() > 0){

			optionsList = new ArrayList<String>();
			String []optionsArr = options.split(" ");
			
			for(String option : optionsArr){

				optionsList.add(option);
			}
		}
		
		return optionsList;
	}

	// Appends the configuration of the monitoring Agent to the spawned pull sources as parameters.
	static void appendConfig(StringBuilder cmd){
		
		// Writes type:properties:tenant:pod followed by a space, leaving a field empty when its
		// value is null, so type T and tenant X give "T::X: ". parseEAVInfo reads this layout
		// back.
		if(Config.getInstance().getCloudEAVType() != null)
			cmd.append(Config.getInstance().getCloudEAVType());
		
		cmd.append(":");
		
		if(Config.getInstance().getCloudEAVProperties() != null)
			cmd.append(Config.getInstance().getCloudEAVProperties());
		
		cmd.append(":");
		
		if(Config.getInstance().getTenantID() != null)
			cmd.append(Config.getInstance().getTenantID());
		
		cmd.append(":");
		
		if(Config.getInstance().getPodID() != null)
			cmd.append(Config.getInstance().getPodID());
		
		cmd.append(" ");
	}

	
	/**
	 * Requires mps to be a MonitoringPullSource, since it casts to read the name and jitter. The
	 * argument string is class name, probe name, subject, instance name, local host name, then the
	 * keystore path if one is set, in the order main reads them.
	 */
	static Process launchMonitoringPullSourceJVM(IMonitoringPullSource mps) throws IOException
	{
		StringBuilder cmd = new StringBuilder(mps.getClass().getName());
		String probeName = ((MonitoringPullSource)mps).getName();
		String instanceName = mps.getInstanceName();
		String subject = mps.getSubject(); // may be null

		// A null subject is appended as the text null, and main then receives that text as the
		// subject.
		cmd.append(' ').append(probeName).append(' ').append(subject).append(' ').append(instanceName).append(' ')
		   .append(SourceFactory.getLocalHostame()).append(' ');
		// Becomes the child's LOGITEM; for probe cpu and instance i1 it is -cpu-i1.
		String logbackPropid = "-" + probeName + "-" + instanceName;
		
		String keyStorePath = MonitoringKeyStore.getInstance().getKeystorePath();
		if (keyStorePath != null) {
			cmd.append(keyStorePath);
		}
		
		int jitter = ((MonitoringPullSource)mps).getJitter();
		if (jitter > 0) {
			// nextInt(jitter + 1) picks 0 to jitter inclusive, so a jitter of 5 sleeps between 0
			// and 5 seconds and blocks the caller before the launch; an interruption only cuts the
			// sleep short.
			int randomizedJitter = new Random().nextInt(jitter + 1);
			logger.trace("Jitter is: {}s, random sleep is: {}s", jitter, randomizedJitter);
			
			try { Thread.sleep(randomizedJitter * 1000L); } catch (InterruptedException e) { /* don't bother */ }
		}

		String probeInstance = probeName + "." + subject;

		return MonitoringPullSourceUnplugger.launchJvm(MonitoringPullSourceUnplugger.class.getName(), cmd.toString(), logbackPropid, probeInstance);
	}
	
	
	/**
	 * A source that is not a MonitoringPullSource gets the (undefined) placeholders, zero period
	 * and jitter, and no parameters. If building the proxy throws IOException or
	 * ClassNotFoundException, the error is traced and the original source is returned, so it keeps
	 * running in process.
	 */
	public static IMonitoringPullSource unplug(IMonitoringPullSource mps)
	{
		// Unplug the monitoring pull source
		String className = mps.getClass().getName();
		try {
			String probeName = "(undefined)";
			String probeHelper = "(undefined)";
			long period = 0;
			int jitter = 0;
			String schedule = "(undefined)";
			String itfType = null;
			
			Map<String, String> parameters = null;
			if (mps instanceof MonitoringPullSource) {
				probeName = ((MonitoringPullSource)mps).getName();
				probeHelper = ((MonitoringPullSource)mps).getPullSourceName();
				period = ((MonitoringPullSource)mps).getPeriod();
				jitter = ((MonitoringPullSource)mps).getJitter();
				schedule = ((MonitoringPullSource)mps).getCondition();
				parameters = ((MonitoringPullSource)mps).getParameters();
				itfType = ((MonitoringPullSource)mps).getImplementationType();
			}
			
			if (logger.isDebugEnabled()) {
				// period is held in milliseconds and logged in seconds, so 30000 is logged as 30.
				logger.debug("Unplugging pull source corresponding to probe instance {}, period {}s, jitter {}s", 
							 mps.getInstanceName(), (period/1000), jitter);
			}
			
			SerializerMonitoringPullSourceProxy serializer = new SerializerMonitoringPullSourceProxy(Config.getInstance().getSerializer(), mps);
			serializer.setInstanceName(mps.getInstanceName());
			serializer.setSubject(mps.getSubject());
			serializer.setName(probeName);
			serializer.setProbeName(probeHelper);
			serializer.setPeriod(period);
			serializer.setJitter(jitter);
			serializer.setCondition(schedule);
			serializer.setImplementationType(itfType);
			if (parameters != null) {
				serializer.setParameters(parameters); 
			}
			
			return serializer;
		} catch (IOException e) {
			Trace.traceException(e);
		} catch (ClassNotFoundException e) {
			Trace.traceException(e);
		}
		
		// keeps the source plugged
		Trace.traceError("Could not unplug " + className + ", using it plugged.");
		return mps;
	}
	
	
	// Unplugs every source of this list, then starts the probe watcher
	public void unplug() {
		if (logger.isDebugEnabled()) {
			logger.debug("About to unplug {} sources:", this.size());
			for (IMonitoringPullSource mps : this) {
				logger.debug(" source to be unplugged: class '{}' instanceName '{}'", mps.getClass(), mps.getInstanceName());
			}
		}
		
		// set() replaces the element just returned by next(), so the list keeps its size and order
		// while each entry becomes a proxy or stays as it was.
		ListIterator<IMonitoringPullSource> it = this.listIterator();
		while (it.hasNext()) {
			it.set(filter(it.next()));
		}
		
		// The watcher starts itself in its constructor, so no reference is kept, and each call to
		// unplug() starts another one.
		new ProbeWatcher();
		
	}
	
	protected static String[] enabledFieldsNames = new String[] {"Thematic", "Severity"};
	/**
	 * Sized to match enabledFieldsNames, with every entry starting as null.
	 */
	protected static String[] enabledFields = new String[enabledFieldsNames.length];
	/**
	 * Extra space-separated JVM options for children; a non-empty value also stops launchJvm from
	 * registering children with the shutdown hook.
	 */
	public static String additionalOptions = "";

	
	protected static final Logger logger = LoggerFactory.getLogger(MonitoringPullSourceUnplugger.class);
	
	
	private static final Gson gson = new GsonBuilder().create();
	
	
	/**
	 * The keystore argument is optional and is consumed only when args has an element at
	 * arg_index. The path and KeyStore object are recorded whether or not the file exists or
	 * loads, and load failures are ignored. Returns the next unread index.
	 */
	protected static int parseKeyStore(String[] args, int arg_index) {
		// Parse the keystore
			if (args.length > arg_index) {
				KeyStore keyStore = new KeyStore(args[arg_index]);
				if (keyStore.fileExists()) {
					try {
						keyStore.load();
						MonitoringKeyStore.getInstance().setKeystore(keyStore);
					} catch (Exception e) {
					}
				}
				MonitoringKeyStore.getInstance().setKeystorePath(args[arg_index]);
				MonitoringKeyStore.getInstance().setKeystore(keyStore);
				arg_index++;
			}
		return arg_index;
	}


	/**
	 * Consumes exactly one argument as the host name and clears the stored address.
	 */
	protected static int parseLocalHost(String[] args, int arg_index) {
		SourceFactory.setLocalHostame(args[arg_index++]);
		SourceFactory.setLocalAddress(null);
		return arg_index;
	}
	
	
	protected static int parseEAVInfo(String[] args, int arg_index) {
		Config config = Config.getInstance();

		// split drops trailing empty strings, so "T::X:" gives T, an empty string and X, and the
		// pod is left unset; empty fields are skipped, keeping the config's existing values.
		String[] eav_info = args[arg_index++].split(":"); // [0]-eavTyp:[1]-eavProperties:[2]-tenantId:[3]-podId
		for(int i = 0; i < eav_info.length; i++) {
			if(!"".equals(eav_info[i])) {
				switch(i) {
					case 0 : config.setCloudEAVType(eav_info[i]); break;
					case 1 : config.setCloudEAVProperties(eav_info[i]); break;
					case 2 : config.setTenantID(eav_info[i]); break;
					case 3 : config.setPodId(eav_info[i]); break;
				}
			}
		}
		return arg_index;
	}


	/**
	 * Child-side entry point, whose argument order must match launchMonitoringPullSourceJVM; the
	 * first five arguments are required, and the keystore path is optional.
	 */
	public static void main(String[] args) {
		logger.debug("Called MonitoringPullSourceUnplugger.main() with argument:");
		if (logger.isDebugEnabled()) {
			for (int i = 0; i < args.length; i++) {
				logger.debug("  arg[{}]={}", i, args[i]);
			}
		}
		
		
		int arg_index = 0;
		try {

			// Both streams wrap a sink that discards bytes, and only print(String) and
			// println(String) are overridden to forward text to the logger at info or error level,
			// so output that reaches other write paths is dropped.
			OutputStream nullOutputStream = new OutputStream() { public void write(int b) throws IOException { } };
			
			PrintStream out = new PrintStream(nullOutputStream) { 
										
										@Override
										public void println(String msg) {
											 logger.info(msg);
										}
										
										@Override
										public void print(String msg) {
											logger.info(msg);
										}
										
									
									  };
			
			System.setOut(out); 
			
			PrintStream err = new PrintStream(nullOutputStream) { 
				
										@Override
										public void println(String msg) {
											 logger.error(msg);
										}
										
										@Override
										public void print(String msg) {
											logger.error(msg);
										}
									  
									  };
									  
			System.setErr(err);
				
		}
		catch(Exception ex) {
			System.err.println(ex.getMessage());
			ex.printStackTrace();
		}

		// arg 0 : class name of the probe
		String className = args[arg_index++];

		// arg 1: probeHelper
		String probeHelper = args[arg_index++];

		String subject = args[arg_index++];

		String pullSourceInstaceName = args[arg_index++];

		arg_index = parseLocalHost(args, arg_index);

		arg_index = parseKeyStore(args, arg_index);

		try {
			
			// Name of the class implementing the class of the monitoring source to serialize
			MonitoringPullSource mps = (MonitoringPullSource)Class.forName(className).newInstance();
			mps.setSubject(subject);
			mps.setInstanceName(pullSourceInstaceName);
			
			// initialize the monitoring source instance
			final String probeName = probeHelper;
			{
				// now initialize the probe from its parameters file
				final String instanceName = pullSourceInstaceName;
				
				final Path path = SerializerMonitoringPullSourceProxy.getProbeInstanceParamsPath(probeName, instanceName);
				if (Files.exists(path)) {
					//read probe parameters
					try (BufferedReader bufRead = new BufferedReader(Files.newBufferedReader(path))) {
						// Each line of the parameters file is a JSON object of string pairs
						// applied in order, so a key repeated on a later line overrides the
						// earlier value; when the file is absent the probe keeps its defaults.
						for (String line = null; (line = bufRead.readLine()) != null;) {
							final Type parametersType = new TypeToken<HashMap<String, String>>(){}.getType();
							final Map<String, String> parameters = gson.fromJson(line, parametersType);
							
							final MonitoringPullSource mpsf = mps;
							
							parameters.forEach((paramName, paramValue)->{
								mpsf.setParameter(paramName, paramValue); 
							});
						}
				    } catch (EOFException e) {
				    	logger.trace("Done reading params from unplugged probe from file {}", path.toString());
					} catch (IOException e) {
						logger.error("failed to read params from from unplugged probe from file {}", path.toString(), e);
					}
				}
			}

			// A failure in init is logged, and pull is still attempted.
			try {
				mps.init();
			} catch (Throwable e) {
				logger.error("The init() method of probe {} with subject {} throwed an exception. In next FD, this will prevent pull() method from being called, please fix ASAP!!", probeHelper, pullSourceInstaceName, e);
			}

			
			// Save the event to the file
			final String instanceName = pullSourceInstaceName;
			
			Path path = SerializerMonitoringPullSourceProxy.getWrittenEventsPath(probeName, instanceName);
			
			// try-with-resources closes the events file after pull returns or throws.
			try (DetachProbesSerializer serializer = new DetachProbesSerializer(path)) {
				mps.pull(serializer);
			} catch (IOException e) {
				logger.error("IO error while executing pull() method", e);
		        
			}
			
			
		} catch (InstantiationException e) {
			logger.error("failed to create an instance of probe implemented by class {}", className, e);
		} catch (IllegalAccessException e) {
			logger.error("failed to create an instance of probe implemented by class {}", className, e);
		} catch (ClassNotFoundException e) {
			logger.error("failed to create an instance of probe implemented by class {}", className, e);
		}
	}
	
	
	
	/**
	 * Runs the hook's cleanup directly when a hook instance exists, rather than waiting for JVM
	 * exit.
	 */
	public static void shutdown() {
		if (ShutDownHook.instance != null)
			ShutDownHook.instance.run();
	}
	
	public MonitoringPullSourceUnplugger() {
		super();
	}
	
	
	/**
	 * At debug level, logs the caller's full stack trace for each addition; otherwise behaves as
	 * Vector.add.
	 */
	public boolean add(IMonitoringPullSource source) {
		if (logger.isDebugEnabled()) {
			logger.debug(" called MonitoringPullSourceUnplugger.add() with source='{}'", source);
			for (StackTraceElement ste : Thread.currentThread().getStackTrace()) {
				logger.debug("  ste: {}", ste.toString());
			}
		}
		return super.add(source);
	}
	
	
	/**
	 * Logs each incoming source at debug level, then delegates to Vector.addAll.
	 */
	public boolean addAll(Collection<? extends IMonitoringPullSource> c) {
		if (logger.isDebugEnabled()) {
			logger.debug(" called MonitoringPullSourceUnplugger.addAll() with sources having size: {}'", c.size());
			for (IMonitoringPullSource source : c) {
				logger.debug("  added source: {}", source);
			}
		}
		return super.addAll(c);
	}
	
	
	
}
