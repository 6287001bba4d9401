package com.lanvebex.infra.asynchronous;

import java.io.Serializable;
import java.util.Vector;

/**
 * abstract class for asynchronous ressource management
 *
 */
public abstract class AsynchronousRessourceManagerAbstract {

	/**
	 * add an action to the waiting action queue
	 * action will be done as soon as possible
	 * @param parameters the parameters to use to make the asynchronous action
	 * @return true on success
	 */
	public abstract boolean add(Vector<Serializable> parameters);

	/**
	 * Tests if parameters are of valid type to be process in the doAsynchronousAction
	 * parameters are usually tested in the add method but if in any case this functions are called with incompatible parameters
	 * this method will be called to prevent runtime (in threads) error 
	 * @param parameters the vector of parameters we want to validate
	 * @return true if parameters type are compatible with doAsynchronousAction
	 */
	protected abstract boolean parametersAreOfValidType(Vector<Serializable> parameters);

	/**
	 * does the asynchronous action given parameters
	 * @param parameters the parameters to use to make the asynchronous action
	 * @return true on success
	 */
	protected abstract boolean doAsynchronousAction(Vector<Serializable> parameters);

	/**
	 * Stop accepting incoming actions 
	 */
	public abstract void shutdown();

	/**
	 * Stop the remaing action to be processed an retrieve the list of those actions
	 */
	public abstract Vector<Vector<Serializable>> shutdownNow();

	/**
	 * Blocks until all asynchronous actions have completed execution after a <code>shutdown</code> request or a timeout occurs
	 * @return <code>true</code> if all actions successfully terminated, <code>false</code> if timeout occurs 
	 */
	public abstract boolean awaitTermination();

	
}
