/*
 * Holds the persisted settings of one probe instance. The identity (id, name, subject) is fixed,
 * while the period, jitter, condition, activation flag and string parameter map can change.
 * Setters return this so calls can be chained, and Serializable lets ConfigurationManager write
 * and read whole maps of instances with object streams. Parameter values are stored raw and
 * resolved on read by getEvaluatedParameter through the ConfigurationManager singleton, which
 * replaces $(name) variables. getKey gives the name@subject string that ConfigurationManager sorts
 * instances by.
 */
package com.lanvebex.infra.monitoring.configuration;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The ProbeInstance class represents an instance of a probe configuration, 
 * encapsulating information such as the probe's name, subject, period, jitter, parameters, and activation state.
 * It provides methods to get and set these attributes, as well as to retrieve parameters with support for variable evaluation.
 * The class also supports serialization for persistence.
 */
public class ProbeInstance  implements Serializable{

	private static final long serialVersionUID = -8715883037956427759L;
	
	/**
	 * The value -1 marks a period that was never set; setPeriod does not check its argument.
	 */
	public static final int UNDEFINED_PERIOD = -1;
	
	public static final int UNDEFINED_PERIOD_OVERRIDE = -1;
	public static final long UNDEFINED_PERIOD_OVERRIDE_UNTIL_DATE = -1;
	
			
	private final String name;
	private final String subject;
	private final String id;
	
	private final Map<String,String> _parameters = new HashMap<>();
	private int period = UNDEFINED_PERIOD;
	private int jitter = 0;
	private String condition = null;
	private boolean isActive = true;
	
	/**
	 * Derives the id as name.subject, so for example ("cpu", "host1") gives "cpu.host1".
	 */
	ProbeInstance(String n, String s) {
		this.id = n+"."+s;
		this.name = n; 
		this.subject = s;
	}
	
	/**
	 * Takes the id as given. ConfigurationManager.setProbeInstance passes the instance name here,
	 * and that name is also its map key.
	 */
	ProbeInstance(String id, String n, String s) {
		this.id = id;
		this.name = n; 
		this.subject = s;
	}

	public String getInstanceId()
	{
		return id;
	}
	
	public String getName() {
		return name;
	}

	public String getSubject() {
		return subject;
	}
	
	public ProbeInstance setPeriod(int period) {
		this.period = period;
		return this;
	}
	
	public int getPeriod() {
		return this.period;
	}
	
	public ProbeInstance setJitter(int jitter) {
		this.jitter = jitter;
		return this;
	}
	
	public int getJitter() {
		return this.jitter;
	}
	
	public ProbeInstance setParameter(String name, String value) {
		this._parameters.put(name, value);
		return this;
	}
	
	public String getUnevaluatedParameter(String name) {
		return this._parameters.get(name);
	}
	
	/**
	 * The stored value goes through ConfigurationManager.eval. There each $(name) is replaced by
	 * that variable's evaluated value, or by empty text if the variable is not defined.
	 */
	public String getEvaluatedParameter(String name) {
		if (name == null) throw new IllegalArgumentException("null parameter name!");
		return ConfigurationManager.getInstance().eval(this._parameters.get(name));
	}
	
	/**
	 * Returns a new sorted list, so changing it does not touch the parameter map.
	 */
	public List<String> getParameterNames(){
		List<String> sortedKeys = new ArrayList<>();
		for (String key : this._parameters.keySet()) {
			sortedKeys.add(key);  
	     }
		Collections.sort(sortedKeys);
		return sortedKeys;
	}
	
	public ProbeInstance setCondition(String cc) {
		this.condition = cc;
		return this;
	}
	
	public String getCondition() {
		return this.condition;
	}
	
	public ProbeInstance setActive(boolean active) {
		this.isActive = active;
		return this;
	}
	
	public boolean isActive() {
		return this.isActive;
	}
	
	/**
	 * Uses "@" as the separator, unlike the "." in the id built by the two-argument constructor.
	 */
	static String encodeKey(String name,String subject)
	{
		return name+"@"+subject;
	}

	public String getKey() {
		return encodeKey(this.name,this.subject);
	}
}
