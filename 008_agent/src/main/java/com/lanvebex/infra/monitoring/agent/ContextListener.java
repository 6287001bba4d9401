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
 * and signals it to stop by creating a marker file in the temp directory.
 */
public final class ContextListener implements ServletContextListener {

	protected static ServletContext servletContext = null;
	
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
				Runtime.getRuntime().addShutdownHook(new ShutDownHook());
				// A failing agent must not end the container's JVM.
				Main.exitOnFailure = false;
				// Clears a marker left by an earlier shutdown so the new agent does not see it and
				// stop at once.
				getShutdownFile().delete();
				Thread t = new Thread() {
					public void run() {
						Main.main(options.trim().split("\\s+"));
					}
				};
				t.start();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void contextDestroyed(ServletContextEvent event) {
		try {
			// Creates the marker that getShutdownFile names; failure to create it is ignored.
			getShutdownFile().createNewFile();
		} catch (IOException e) {
		}
	}
}
