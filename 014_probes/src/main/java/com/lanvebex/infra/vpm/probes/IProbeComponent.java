package com.lanvebex.infra.vpm.probes;

import java.util.HashMap;

/**
 * This interface allows every probe item to be recognized
 * 
 */
public interface IProbeComponent
{

	/**
	 * Return an indicator about the health of this component
	 * 
	 * @return
	 * @throws Exception 
	 */
	public HashMap<String,String> executeProbe() throws Exception;
	
	/**
	 * getter for the name of this component
	 * @return
	 */
	public String getName();

	/**
	 * getter for the thematic describing this component
	 * @return
	 */
	public String getThematic();

	/**
	 * getter for the severity of this component
	 * @return
	 */
	public String getSeverity();

	/**
	 * getter for the message describing the status of this component
	 * @return
	 */
	public String getMessage();
	
	/**
	 * getter for the alert field of this component:
	 * an alert will be raised if the probe is false
	 * @return
	 */
	public boolean isAlert();


}
