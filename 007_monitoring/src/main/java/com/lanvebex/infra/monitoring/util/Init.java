/*
 * The constructor runs launch once. In respawn mode it then starts a thread that polls every delay
 * milliseconds and relaunches when isDead reports true, until end() or the static shutdown() stops
 * it.
 */
package com.lanvebex.infra.monitoring.util;

public abstract class Init extends Thread {
	int delay=2000;
	
	boolean firstLaunchOK = false;
	
	boolean end = false;
	
	/**
	 * Because this flag is static, shutdown() stops every Init loop at once.
	 */
	static boolean shutdown = false;
	
	abstract boolean launch();
	abstract boolean isDead();
	
	public static void shutdown() { shutdown = true; }
	
	public void end() { 
		this.end = true;
	}
	
	public boolean running() { 
		return !end && !shutdown; 
	}
	
	public enum Mode { 
		respawn, 
		once};
	
	protected boolean sleep() { 
		try {
			Thread.sleep(delay);
		}
		catch (InterruptedException ex) {}
		// Always true, so it can chain in the loop condition.
		return true;
	}
	
	/** 
	 * Relaunches whenever the launched element is dead, until ended or shut down
	 */
	public void run() {
		do {
			if (isDead() && running()) {
				launch();
			}
		} while (running() && sleep());
	}
	
	public Init(Mode m ) {
		if(!launch()) 
			return;
		this.firstLaunchOK=true;
		if(m==Mode.respawn)
			start();
	}
	
	public boolean wasLaunched() {
		return this.firstLaunchOK;
	}
}
