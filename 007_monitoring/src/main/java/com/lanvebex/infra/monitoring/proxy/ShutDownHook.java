/*
 * Keeps static lists of child processes and proxies and stops them on JVM exit through one hook
 * thread. The hook is created and registered with the runtime on the first register call. At
 * shutdown it clears the watcher's running flag, shuts down Init, destroys each process, ends each
 * proxy and drops the instance.
 */
package com.lanvebex.infra.monitoring.proxy;

import com.lanvebex.infra.monitoring.util.Init;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Shutdown hook that stops the probe watcher, shuts down Init and destroys registered child processes.
 *
 */
public class ShutDownHook extends Thread
{
	private static final Logger logger = LoggerFactory.getLogger(ShutDownHook.class);
	private static final int MAX_LIST_SIZE = 100;
	public static ShutDownHook instance = null;
	
	protected static  List<Process> processes = new ArrayList<>();
	protected static  List<Proxy> proxies = new ArrayList<>();

	/**
	 * Synchronized so that concurrent first calls create and add only one hook; later calls reuse
	 * it.
	 */
	private static synchronized <T> ShutDownHook register(List<T> list, T elem)
	{
		if(instance == null)
		{
			instance = new ShutDownHook();
			Runtime.getRuntime().addShutdownHook(instance);
		}

		list.add(elem);
		
		return instance;
	}
	
	public static void register(Process proc)
	{
		// Once 100 processes are held, further ones are logged and not tracked.
		if (processes.size() < MAX_LIST_SIZE)
		{
			ShutDownHook.register(processes, proc);
			logger.debug("added a process to ShutDownHook, list size is {}",processes.size() );
		}
		else
			logger.error("Too many processes {} already registered in the ShutDownHook thread !", MAX_LIST_SIZE);
	}
	
	public static void register(Proxy proxy)
	{
		ShutDownHook.register(proxies, proxy);
	}
	
	@Override
	public void run() 
	{
		ProbeWatcher.running	= false;
		Init.shutdown();
		
		for (Process p : processes)
		{
			p.destroy();	// send kill to child probe
		}
		for (Proxy p : proxies)
		{
			p.end();
		}
		instance = null;

	}
}
