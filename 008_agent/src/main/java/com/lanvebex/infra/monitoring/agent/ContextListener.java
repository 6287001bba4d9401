package com.lanvebex.infra.monitoring.agent;

import com.lanvebex.infra.monitoring.Main;
import com.lanvebex.infra.monitoring.proxy.ShutDownHook;

import java.io.File;
import java.io.IOException;

import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

/**
 * Starts the monitoring agent when the web app starts, only if ENOMONITORINGAGENT_OPTIONS is set,
 * and signals it to stop by creating a marker file in the temp directory, then waits for it to end.
 */
public final class ContextListener implements ServletContextListener {

	protected static ServletContext servletContext = null;
	/** The thread that runs the agent, and the hook that ends its children if the JVM exits first. */
	protected Thread agent = null;
	protected ShutDownHook hook = null;
	
	public static ServletContext getServletContext() {
		return servletContext;
	}

	protected File getShutdownFile(){		
			return new File(System.getProperty("java.io.tmpdir"), "monitorShut.txt");
	}
	
	@Override
	public void contextInitialized(ServletContextEvent event) {
		servletContext = event.getServletContext();

		try {
			final String options = System.getenv("ENOMONITORINGAGENT_OPTIONS");
			if (null!=options) {
				Runtime.getRuntime().addShutdownHook(hook = new ShutDownHook());
				// A failing agent must not end the container's JVM.
				Main.exitOnFailure = false;
				// Clears a marker left by an earlier shutdown so the new agent does not see it and
				// stop at once.
				getShutdownFile().delete();
				agent = new Thread() {
					public void run() {
						Main.main(options.trim().split("\\s+"));
					}
				};
				agent.start();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void contextDestroyed(ServletContextEvent event) {
		if (agent == null)
			return;
		try {
			ShutDownHook registered = ShutDownHook.instance;
			// Creates the marker that getShutdownFile names, for a running agent; it finds the marker,
			// removes it and ends its probes and children while the web app is still loaded.
			if (agent.isAlive())
				getShutdownFile().createNewFile();
			agent.join(5000L * Config.getInstance().internalPeriod);
			// Nothing of the web app is left to run once its class loader is closed.
			Runtime.getRuntime().removeShutdownHook(hook);
			if (registered != null)
				Runtime.getRuntime().removeShutdownHook(registered);
		} catch (IOException | InterruptedException | IllegalStateException e) {
		}
	}
}
