/*
 * Holds the configuration of a monitoring source that is pulled periodically. This covers the
 * schedule (period in milliseconds, jitter, initial delay), the implementation (class, executable,
 * type), identity strings, container identifiers and a map of string parameters. The init, pull,
 * pullOpenMetrics and initParameters hooks are empty here, so subclasses supply the behaviour. A
 * configured source is replicated in one of two ways. transfer writes its settings into an
 * existing instance and shares the parameter map. clone copies every field and gives the copy its
 * own parameter map.
 */
package com.lanvebex.infra.monitoring.agent;

import com.lanvebex.infra.monitoring.probe.itf.IMonitoringPullSource;
import com.lanvebex.infra.monitoring.probe.itf.IProbeConfiguration;
import com.lanvebex.infra.monitoring.probe.itf.ISerializer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The MonitoringPullSource class represents a source of monitoring data that is periodically probed.
 * It implements the IMonitoringPullSource and IProbeConfiguration interfaces and holds the settings
 * for periodic data collection, including period, jitter, initial delay, and various
 * configuration parameters. It supports cloning and transferring its configuration to other instances.
 */
public class MonitoringPullSource implements IMonitoringPullSource,IProbeConfiguration,Cloneable {

	private static final Logger logger = LoggerFactory.getLogger(MonitoringPullSource.class);
	
	/**
	 * The default period is 5 * 60000 = 300000 ms, that is five minutes; setPeriod overwrites it
	 * with a value in milliseconds.
	 */
	private long period = 5*60000;
	/**
	 * Jitter is in seconds per setJitter's contract, and zero means no shift. Only setJitter
	 * checks that it is not negative.
	 */
	private int jitter = 0;
	private int initialDelay = 0;
	
	String implementationClass = "";
	String implementationExe = "";
	/**
	 * This is the default type; getImplementationType also maps a null value back to "java".
	 */
	String implementationType="java";
		
	
	private String xmlConfName;
	private String instanceName;
	private String probeName;
	private String subject;
	private String condition;
	
	protected boolean needsKeyStore = false;
	protected boolean addToConfig = false;
	protected boolean unplug = true;
	
	// The probe profile has in input parameters that can be used by those interested in.
	public Map<String, String> parameters = new HashMap<String, String>();

	String emitter=null;

	
	String mainCntUID=null;
	
	String podUID=null;
	
	String podName=null;
	
	String exporterProps=null;
	
	/**
	 * This is the same default as the value of the MetricsPath annotation.
	 */
	String metricsPath="/metrics";
	
	/**
	 * This is the same default as the value of the MetricsType annotation. Unlike most fields,
	 * transfer does not copy it.
	 */
	private String _metricsType = "dsMetrics";

	public String getMetricsType(){
		return this._metricsType;
	}
	
	public void setMetricsType(String t){
		this._metricsType = t;
	}
	
	/**
	 * Copies the settings into other one field at a time. initialDelay and _metricsType are not
	 * copied, so other keeps its own values for those. parameters is assigned by reference, so
	 * both objects then read and write the same map.
	 */
	public void transfer(MonitoringPullSource other)
	{
		other.period = this.period;
		other.jitter = this.jitter ;

		other.implementationClass = this.implementationClass;
		other.implementationExe = this.implementationExe;

		other.parameters = this.parameters;

		other.unplug = this.unplug;
		
		other.addToConfig = this.addToConfig;
		other.needsKeyStore = this.needsKeyStore;
		other.instanceName=this.instanceName;
		other.xmlConfName=this.xmlConfName;
		other.probeName=this.probeName;
		other.subject=this.subject;

		other.condition=this.condition;
		other.implementationType=this.implementationType;
		other.mainCntUID =this.mainCntUID;
		other.podName=this.podName;
		other.podUID=this.podUID;
		
		other.emitter=this.emitter;
		other.exporterProps=this.exporterProps;
		other.metricsPath=this.metricsPath;
	}
	
	@Override
	public void init() {
	}


	@Override
	public void pull(ISerializer serializer) {
		
	}

	public void pullOpenMetrics(ArrayList<String> metrics) {
		
	}
	
	@Override
	public MonitoringPullSource clone() {
	    MonitoringPullSource v = null;
        try {
        	// Object.clone makes a copy of every field, so the clone starts with the same strings,
        	// flags and numbers as this instance.
        	v = (MonitoringPullSource)super.clone();
        } catch (CloneNotSupportedException unexpected) { // Here because Object.clone() throws
        											     // CloneNotSupportedException. Should not
        											     // happen as this class implements Cloneable. 
        	return null; 
        }
        // The parameter map is the only mutable field, so it alone is rebuilt. setParameter on the
        // clone then leaves this instance's map untouched, although both maps start with the same
        // entries.
        v.parameters = new HashMap<String, String>(this.parameters);

		return v;
	}
	
	

	/**
	 * parameters for a probe are initialized in this method. 
	 */
	public void initParameters() {
		
	}
	
	public boolean isUnpluggable()
	{
		return unplug;
	}
	
	protected void setUnplug(boolean unplug)
	{
		this.unplug = unplug;
	}
	
	public void setImplementationClass(String n)
	{
		this.implementationClass = n;
	}
	
	public String getImplementationClass()
	{
		return this.implementationClass;
	}
	
	public void setImplementationExe(String n)
	{
		this.implementationExe = n;
	}
	
	public String getImplementationExe()
	{
		return this.implementationExe;
	}
	
	public void setImplementationType(String n)
	{
		this.implementationType = n;
	}
	
	public String getImplementationType()
	{
		// A null set through setImplementationType reads back as "java", the field's default.
		if (implementationType==null) return "java";
		return this.implementationType;
	}
	
	public boolean getAddToConfig()
	{
		return addToConfig;
	}
	
	public void setAddToConfig(boolean addToConfig)
	{
		this.addToConfig = addToConfig;
	}
	
	
	public long getPeriod()
	{

		return this.period;
	}
	
	/**
	 * Sets the period of the probe, stored in milliseconds.
	 * @param minutes minutes to "sleep"
	 * @param seconds more time
	 * @param milliseconds more time
	 * 
	 */
	public void setPeriod(int minutes, int seconds, int milliseconds)
	{
		// The instance label is probeName.subject, which prints as "null.null" if neither has been
		// set yet.
		logger.debug("Period set to {} minute {} seconds and {} milliseconds for probe instance {}",minutes,seconds,milliseconds,probeName+"."+subject);

		// For example, setPeriod(1, 30, 500) gives (30 + 1*60) * 1000 + 500 = 90500 ms. The sum is
		// computed in int before widening to long, so it only holds for totals up to
		// Integer.MAX_VALUE ms, about 24.8 days. No argument is checked for sign.
		this.period = (seconds+minutes*60)*1000 + milliseconds;
	}
	
	
	public int getInitialDelay()
	{
		return this.initialDelay;
	}
	
	
	  /**
		 * Initial delay used to finely tune the beginning of the scrutiny for a probe. 
		 * @param initialDelay the initial delay, must not be negative
		 */
		public void setInitialDelay(int initialDelay)
		{
	    	// Zero is accepted. A negative value is refused before assignment, so the previous
	    	// delay stays in place.
	    	if (initialDelay<0) {
	    		throw(new IllegalArgumentException("initialDelay "+initialDelay+" can't be negative"));
	    	}

	    	this.initialDelay=initialDelay;
			
		}
	
/**
 * Number of seconds of possible shift in the probe delay corresponding to the period. 
 * @param jitter the jitter, must not be negative
 */
	public void setJitter(int jitter)
	{
		// The check runs before logging and assignment, so a negative value leaves the previous
		// jitter in place.
		if (jitter<0) {
			throw(new IllegalArgumentException("jitter "+jitter+" can't be negative"));
		}
		logger.debug("Jitter set to {} seconds for probe instance {}",jitter,probeName+"."+subject);

		this.jitter = jitter;
	}
	
	public int getJitter()
	{
		return this.jitter;
	}
	
	public void needsKeyStore(boolean ks)
	{
		this.needsKeyStore = ks;
	}
	
	public boolean needsKeyStore()
	{
		return needsKeyStore;
	}

	public String[] getParametersNames() {
	
		// The names come out in HashMap iteration order, not sorted; an empty map gives an empty
		// array.
		String[] ret = new String[parameters.size()];
		int i=0;
		for(String s:parameters.keySet()) ret[i++]=s;
		return ret;
	}

	@Override
	public void setParameter(String name, String value) {
		this.parameters.put(name, value);
	}


	@Override
	public String getParameter(String name) {
		return this.parameters.get(name);
	}
	
	public Map<String, String> getParameters()
	{
		// Returns the live map, so a caller's changes affect this source and any instance that
		// received the map through transfer.
		return parameters;
	}

	public void setParameters(Map<String, String> parameters)
	{
		// Stores the given map itself rather than a copy.
		this.parameters = parameters;
	}

	
	public void setName(String name)
	{
		// The name is held in xmlConfName, which is separate from the probeName set by
		// setPullSourceName.
		this.xmlConfName = name;
	}	
	
	public String getName()
	{	
		return this.xmlConfName;
	}	

	
	public final void setPullSourceName(String name)
	{
		this.probeName = name;
	}
	
	public final String getPullSourceName()
	{
		return this.probeName;
	}	


	
	public void setSubject(String subject)
	{

		this.subject = subject;
	}
	
	@Override
	public String getSubject()
	{
		return this.subject;
	}

	
	public void setInstanceName(String instanceName)
	{
		this.instanceName=instanceName;	
	}
	
	@Override
	public String getInstanceName()
	{
		
		// A missing instance name reads as a single space, whereas toString prints the raw field
		// and shows null.
		if (instanceName!=null) return this.instanceName;
		
		return " ";
	}
	

	public void setCondition(String condition)
	{
		this.condition = condition;
	}	
	
	
	
	public String getCondition()
	{	
		return this.condition;
	}	
	
	
	public String getMainCntUID()
	{
		return mainCntUID;
	}	
	
	public void setMainCntUID(String mainCntUID)
	{
		this.mainCntUID = mainCntUID;
	}
		
	public String getPodUID()
	{
		return podUID;
	}	
	
	public void setPodUID(String podUID)
	{
		this.podUID = podUID;
	}
	
	
	public void setPodName(String podName)
	{
		this.podName = podName;
	}
		
	public String getPodName()
	{
		return podName;
	}	
	
	
	
	public void setEmitter(String emitter)
	{
		this.emitter = emitter;
	}
		
	public String getEmitter()
	{
		return emitter;
	}	
	

	public void setExporterProps(String exporterProps)
	{
		this.exporterProps = exporterProps;
	}
		
	public String getExporterProps()
	{
		return exporterProps;
	}	
	
	public String getMetricsPath()
	{
		return metricsPath;
	}
		
public void setMetricsPath(String metricsPath)
	{
		this.metricsPath=metricsPath;
	}	
	



	
@Override
public String toString()
{
	// Builds a one-line summary. Parameters appear only as a count, and the initial delay,
	// container identifiers, emitter, exporter properties and metrics settings are left out.
	// instanceName is printed twice.
	StringBuilder sb = new StringBuilder();
	
	sb.append("[source name:");
	sb.append(probeName);
	sb.append(",instance:");
	sb.append(instanceName);
	sb.append(",Period:");
	sb.append(period);
	sb.append(",Jitter:");
	sb.append(jitter);
	
	sb.append(",ImplemetationType:");
	sb.append(implementationType);
	
	sb.append(",Implemetation:");
	sb.append(implementationClass);
	
	sb.append(",implementationExe:");
	sb.append(implementationExe);
	
	sb.append(",Unpluggable:");
	sb.append(unplug);
	
	sb.append(",AddToConfig:");
	sb.append(addToConfig);
	
	sb.append(",NeedKeyStore:");
	sb.append(needsKeyStore);
	
	sb.append(",InstanceName:");
	sb.append(instanceName);
	
	sb.append(",xmlConfName:");
	sb.append(xmlConfName);
	
	sb.append(",Subject:");
	sb.append(subject);
	
	sb.append(",Condition:");
	sb.append(condition);
	
	sb.append(",Parameters:");
	sb.append(parameters.size());
	

	sb.append(']');
	
	return sb.toString();
	
}

	

	
}
