package com.lanvebex.infra.monitoring.configuration;

import com.lanvebex.infra.monitoring.file.ConcatenationUtils;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The ConfigurationManager class is responsible for managing probe instances and configuration variables.
 * It provides methods to load, save, and manipulate probe configurations and variables,
 * as well as methods to evaluate variables in strings. The class follows the Singleton pattern.
 */
public class ConfigurationManager {

	private Map<String,ProbeInstance> _probeInstances = new HashMap<>();
	private Map<String,ConfigurationVariable> _variables = new HashMap<>();
	
	private static final String DEFAULT_CFG_RELATIVE_PATH ="resources/monitoring/MonitoringAgent.cfg"; 
	
	
	
	/**
	 * Resolved once at class load: CATInstallPath wins, then the ENOVIA_INSTALL system property,
	 * then a path relative to the working directory. setPath replaces it later.
	 */
	private static Path _path =  System.getenv("CATInstallPath") != null ? 
							ConcatenationUtils.getFirstPathOfConcatenation().resolve(DEFAULT_CFG_RELATIVE_PATH) :
								System.getProperty("ENOVIA_INSTALL") != null ? 
										Paths.get(System.getProperty("ENOVIA_INSTALL")).resolve(DEFAULT_CFG_RELATIVE_PATH):
									Paths.get(DEFAULT_CFG_RELATIVE_PATH);

	/**
	 * Load the configuration manager's configuration from a file at its current path. If the path is null, an error is generated.
	 * @throws Exception ArgumentException, IOException
	 */
	synchronized public void load() throws Exception {
		if (_path == null) 
			throw new IllegalArgumentException("null path!!");
		
		// An empty file leaves the current maps as they are. A missing file makes Files.size
		// throw.
		if (Files.size(_path)>0) {
			try ( ObjectInputStream is = new ObjectInputStream(Files.newInputStream(_path));) {
				// The read order must match save: probe instances first, then variables.
				this._probeInstances = (Map<String,ProbeInstance>) is.readObject();	
				this._variables = (Map<String,ConfigurationVariable>) is.readObject();
			}
		}
	}
	
	/**
	 * Save the current configuration of Probes and variables to a file configured at this class level
	 * @throws Exception IOException, ArgumentException
	 */
	public void save() throws Exception {
		if (_path == null) 
			throw new IllegalArgumentException("null path!!");
		
		// Overwrites the file. Only the two maps are written, in the order load expects.
		try ( ObjectOutputStream os = new ObjectOutputStream(Files.newOutputStream(_path));) {
			os.writeObject(this._probeInstances);
			os.writeObject(this._variables);
		}
	}
	
	public ProbeInstance setProbeInstance(String instanceName, String probeName, String subject) {
		if (instanceName == null) 
			throw new IllegalArgumentException("null instance name!");
		if (probeName == null) 
			throw new IllegalArgumentException("null probe name!");
		if (subject == null) 
			throw new IllegalArgumentException("null subject!");
		
		// Instances are keyed by instanceName alone. For an existing name, the probeName and
		// subject passed here are ignored and the stored instance is returned.
		ProbeInstance probeInstance = this._probeInstances.get(instanceName);
		if (probeInstance == null) {
			probeInstance = new ProbeInstance(instanceName, probeName, subject);
			this._probeInstances.put(instanceName,probeInstance);
		}
		return probeInstance;
	}
	
	public void rmAllInstances() {
		this._probeInstances.clear();
	}
	
	public ProbeInstance getProbeInstance(String instanceName) {
		if (instanceName == null) 
			throw new IllegalArgumentException("null instance name!");
		return this._probeInstances.get(instanceName);
	}
	
	public void rmProbeInstance(String probeName, String instanceName) {
		if (probeName == null) 
			throw new IllegalArgumentException("null probe name!");
		if (instanceName == null) 
			throw new IllegalArgumentException("null instance name!");
		// Instances are keyed by instanceName alone, as setProbeInstance stores them.
		this._probeInstances.remove(instanceName);
	}
	
	public List<ProbeInstance> getProbeInstances(){

		List<ProbeInstance> sortedInstance = new ArrayList<>();
		for (String key : this._probeInstances.keySet()) {
			sortedInstance.add(this._probeInstances.get(key));  
	     }
		// Sorted by getKey(), name@subject, not by instance id, so the order stays stable whatever
		// the HashMap order is.
		Collections.sort(sortedInstance, new Comparator<ProbeInstance>() {

			@Override
			public int compare(ProbeInstance instance1, ProbeInstance instance2) {
				return instance1.getKey().compareTo(instance2.getKey());
			}
		});
		
		return sortedInstance;
	}
	
	public void setVariable(String name, String value) {
		if (name == null) 
			throw new IllegalArgumentException("null variable name!");
		if (value == null) 
			throw new IllegalArgumentException("null variable value!");
		
		ConfigurationVariable v = new ConfigurationVariable(name,value);
	
		this._variables.put(name, v);
	}
	
	public ConfigurationVariable getVariable(String name) {
		if (name == null) 
			throw new IllegalArgumentException("null variable name!");
		return this._variables.get(name);
	}
	
	public void rmVariable(String name) {
		if (name == null) 
			throw new IllegalArgumentException("null variable name!");
		this._variables.remove(name);
	}
	
	public List<ConfigurationVariable> getVariables(){
		List<ConfigurationVariable> sortedVariable = new ArrayList<>();
		for (String key : this._variables.keySet()) {
			sortedVariable.add(this._variables.get(key));  
	     }
		Collections.sort(sortedVariable, new Comparator<ConfigurationVariable>() {

			@Override
			public int compare(ConfigurationVariable v1, ConfigurationVariable v2) {
				return v1.getName().compareTo(v2.getName());
			}
		});
		
		
		return sortedVariable;
	}
	
	
	private ConfigurationManager() {
		
	}
	
	/**
	 * The holder class creates the single instance on the first getInstance call, and class
	 * loading makes that thread safe without locks.
	 */
	final private static class LazyHolder {
		private final static ConfigurationManager INSTANCE = new ConfigurationManager();
	}
		
	final public static ConfigurationManager getInstance() {
		return LazyHolder.INSTANCE;
	}

	/**
	 * Method that evaluate variables within a string. 
	 * It checks for the presence of a variable to be used: the variable is of the form $(variable_name). 
	 * The name/value pair have to be declared in
	 * the configuration.
	 * @param unevaluatedValue the string where variable have to be replaced
	 * @return the string with variable being replaced
	 */
	public String eval(String unevaluatedValue) {
		StringBuffer sb = new StringBuffer();
		// Matches $(name) where the name is word characters only; $(a-b) is left as it is.
		Pattern p = Pattern.compile("\\$\\((\\w+)\\)");
		// A null input throws NullPointerException from the Pattern code.
		Matcher m = p.matcher(unevaluatedValue);
		while (m.find()) {
			String key = m.group(1);
			// Unknown variables turn into an empty string. quoteReplacement keeps any $ or \ in
			// the value from being read as group references.
			m.appendReplacement(sb, this._variables.get(key)==null ? "" : Matcher.quoteReplacement(this._variables.get(key).getEvaluatedValue()));
		}
		m.appendTail(sb);
		return sb.toString();
	}

	public static void setPath(Path path) {
		_path = path;
	}

	public static Path getPath() {
		return _path;
	}
	
	
}
