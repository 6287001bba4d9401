package com.lanvebex.infra.asynchronous;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.Serializable;
import java.util.Vector;

/**
 * Asynchronous Disk writings
 * 
 *
 */
class AsynchronousDiskWritingManager extends AsynchronousRessourceManager {

	/**
	 * The pool has exactly this many threads because the base class passes the same value as core
	 * and maximum size.
	 */
	protected static int CORE_POOL_SIZE = 5;
	protected static long KEEP_ALIVE_TIME = 1000;

	/**
	 * constructor
	 * @throws Exception
	 */
	public AsynchronousDiskWritingManager() throws Exception {
		// Static fields are read here, so a change to them affects only managers built afterwards.
		super(CORE_POOL_SIZE, KEEP_ALIVE_TIME);
	}

	/**
	 * Add a file write request. (Append mode)
	 * @param filename the complete path of the file to write into
	 * @param data the data to write in append mode into the specified file
	 * @return a boolean to indicate that the action has been queued
	 */
	public boolean add(String filename, String data) {
		// Element order is the contract: index 0 is the file name, index 1 the text, as checked in
		// parametersAreOfValidType.
		Vector<Serializable> args = new Vector<Serializable>();
		args.add(filename);
		args.add(data);
		return add(args);
	}

	/**
	 * test parameters validity
	 * parameters are echecked to contain exactly two strings
	 * @param parameters a vector containing (in order) the file name to write into and the content to append
	 * @return true if the parameters contains exactly two strings
	 */
	@Override
	protected boolean parametersAreOfValidType(Vector<Serializable> parameters) {
		if (parameters.size() != 2)
			return false;

		return parameters.get(0) instanceof String && parameters.get(1) instanceof String;
	}

	/**
	 * do the asynchronous writing
	 * @param parameters a vector containing (in order) a file name and string data
	 * @return return true on success
	 */
	@Override
	protected boolean doAsynchronousAction(Vector<Serializable> parameters) {
		try {
			String filename = (String)parameters.get(0);
			String data = (String)parameters.get(1);

			// The second argument opens in append mode, so each action adds to the end of the file
			// and never truncates it.
			FileWriter fstream = new FileWriter(filename, true); 
			BufferedWriter out = new BufferedWriter(fstream);
			try {
				out.write(data);
			} finally {
				out.close();
			}
			return true;
		}
		catch(Exception e) {
			// Any failure is reported as false, but the pool's Action ignores this result.
			return false;
		}
	}


}
