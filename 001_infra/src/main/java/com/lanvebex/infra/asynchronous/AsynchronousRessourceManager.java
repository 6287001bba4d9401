package com.lanvebex.infra.asynchronous;

import java.io.Serializable;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * generic class for asynchronous ressource management
 *
 */
public abstract class AsynchronousRessourceManager extends AsynchronousRessourceManagerAbstract {
	final ThreadPoolExecutor executor;
	/**
	 * Unbounded queue: the executor never grows past its core size and never rejects work for lack
	 * of room, so add only fails on invalid parameters or after shutdown.
	 */
	final LinkedBlockingQueue<Runnable> queue = new LinkedBlockingQueue<Runnable>();

	/**
	 * the constructor
	 * @param corePoolSize the maximum number of threads that can process actions simultaneously
	 * @param keepAliveTime the maximum time a thread remain alive wainting for a new action before dying
	 */
	public AsynchronousRessourceManager(int corePoolSize, long keepAliveTime) {
		// Core and maximum sizes are equal, so keepAliveTime has no effect unless core threads are
		// allowed to time out.
		executor = new ThreadPoolExecutor(corePoolSize, corePoolSize, keepAliveTime, TimeUnit.MILLISECONDS, queue);
	}

	/**
	 * add an action to the waiting action queue
	 * action will be done as soon as possible
	 * @param parameters the parameters to use to make the asynchronous action
	 * @return true on success
	 */
	@Override
	public boolean add(Vector<Serializable> parameters) {
		// Validation happens on the caller's thread, so malformed input is refused here rather
		// than failing inside a pool thread.
		if (!parametersAreOfValidType(parameters))
			return false;
		Action action = new Action();
		action.parameters = parameters;
		// After shutdown this throws RejectedExecutionException instead of returning false.
		executor.execute(action);
		return true;
	}

	/**
	 * Stop accepting incoming actions 
	 */
	@Override
	public void shutdown() {
		executor.shutdown();
	}

	/**
	 * Stop the remaing action to be processed an retrieve the list of those actions
	 */
	@Override
	public Vector<Vector<Serializable>> shutdownNow() {
		// Only queued, not yet started actions are returned; running ones are interrupted but not
		// listed.
		List<Runnable> actions = executor.shutdownNow();
		Vector<Vector<Serializable>> ret = new Vector<Vector<Serializable>>();
		for (Runnable action : actions) {
			// The cast holds because add only ever submits Action instances.
			ret.add(((Action)action).parameters);
		}
		return ret;
	}

	/**
	 * Blocks until all asynchronous actions have completed execution after a <code>shutdown</code> request
	 * Will return <code>false</code> after a 60 seconds timeout
	 * @return <code>true</code> if all actions successfully terminated, <code>false</code> if timeout occurs 
	 */
	@Override
	public boolean awaitTermination() {
		try {
			// Returns false at once if shutdown was never requested and work is still pending
			// after 60 seconds.
			return executor.awaitTermination(60, TimeUnit.SECONDS);
		}
		catch (InterruptedException e) {
			// The interrupt flag is not restored, so callers cannot see the interruption.
			return false;
		}
	}

	/**
	 * The action that will be executed by one of the thread in the pool
	 *
	 */
	class Action implements Runnable {
		Vector<Serializable> parameters;

		/**
		 * the run method
		 * some execution time will be taken on askynchronousAction
		 */
		public void run() {
			doAsynchronousAction(parameters);
		}
	}

}
