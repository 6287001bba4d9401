/*
 * Polls ShutDownHook.processes as a daemon thread that its own constructor starts, so it never
 * keeps the JVM alive. Every 60 seconds it destroys and removes each child that is no longer
 * alive. A ConcurrentModificationException or any other exception leads to a 60-second pause and
 * another pass. The loop ends only when the static running flag becomes false.
 */
package com.lanvebex.infra.monitoring.proxy;

import java.util.ConcurrentModificationException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ProbeWatcher extends Thread{

	private static final Logger logger = LoggerFactory.getLogger(ProbeWatcher.class);
	static boolean running = true;

	public ProbeWatcher() {
		
		setDaemon(true);
		start();
		logger.debug("Probe Wactcher has started...");
	}
	
	public void run(){
		
		while(running){
			logger.debug("Running Probe Watcher...");
			try{
				for(int i = 0 ; i < ShutDownHook.processes.size(); i++){					

					Process p = ShutDownHook.processes.get(i);
					if(!p.isAlive()){
						p.destroy();
						// Removing index i shifts later entries down, and the loop's i++ then
						// skips the entry moved into slot i until the next pass.
						ShutDownHook.processes.remove(i);
						logger.debug("removed process {} from shutDown Hook List, SerializerMonitoringPullSourceProxy will respawn it after 2 unsuccessfull retry", p);
						logger.debug("Processes list size is {}", ShutDownHook.processes.size());
					}else
						logger.debug("Process Alive status:{} Class:{}", p.isAlive(), p.getClass());
					
				}

				logger.debug("Sleeping probe watcher..");
				Thread.sleep(60000);
				
			}catch(ConcurrentModificationException cme){
				logger.error("Error while removing dead probe from shutDown hook list due to ConcurrentModificationException.Waiting for sometime");
				try {
					Thread.sleep(60000);
				} catch (InterruptedException e) {
					
				}
			}catch(Exception e){
				logger.error("Exception occures:" , e);
				try {
					Thread.sleep(60000);
				} catch (InterruptedException e1) {
					
				}
			}
		}
		logger.debug("ProbeWatcher is shutting down...");
	}
}
