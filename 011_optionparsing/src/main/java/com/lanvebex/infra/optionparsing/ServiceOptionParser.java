package com.lanvebex.infra.optionparsing;

import java.util.concurrent.atomic.AtomicBoolean;

abstract public class ServiceOptionParser extends OptionParser {

	// Detect changes
	public AtomicBoolean changed = new AtomicBoolean(false);
	
	protected void printUsage(boolean isFullHelp) {
	}
	
	protected void printArguments() {
	}
	
	protected void printExamples() {
	}
	
	protected void printOptions(boolean isFullHelp) {
	}
	
	public void printVersion() {
	}

	protected abstract void _run();
	
	// Whether the service is running
	protected boolean running = false;
	
	// Thread running the service
	protected Thread thread;
	
	// Start the service thread
	public void start() {
		// onStart runs before the thread exists and before running is set.
		onStart();
		running = true;
		thread = new Thread() {
			public void run() {
				_run();
			}
		};
		thread.start();
	}
	
	// Stop the parser
	public void stop() {
		// Does nothing unless running, so repeated stops are harmless.
		if (!running) 
			return;
		running = false;
		onStop();
	}
	
	// When the service stops
	public abstract void onStop();
	
	// When the service starts
	public abstract void onStart();
	
	// Capture changed flags
	public boolean parseArguments() {
		// Starts the service on first use. Reports true once per change and clears it, so the same
		// change is never reported twice.
		if (!running)
			start();
		if (!changed.get())
			return false;
		changed.set(false);
		return true;
	}
	
	public ServiceOptionParser() {
		super();
	}
	
	public ServiceOptionParser(OptionParser op) {
		super(op);
	}
	
	public void join() throws InterruptedException {
		// Valid only after start(), which creates the thread.
		thread.join();
	}
}
