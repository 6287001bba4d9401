/*
 * Computes the agent's default file locations. getDefaultRootDir picks a root directory for the
 * platform, and the key store and output file paths are built under that root with the platform
 * separator. Each path getter calls getDefaultRootDir again, so all the paths share one root.
 */
package com.lanvebex.infra.monitoring.agent;

import com.matrixone.jsystem.util.Sys;

import java.io.File;

/** Default locations used by the monitoring agent. */

public final class AgentDefaults
{
    /** Root directory of the agent; falls back to the temp directory when no platform location is known. */
    public static String getDefaultRootDir()
    {
	String rootDir = null;
	// Any os.name that starts with "Windows" takes the APPDATA route, and every other platform
	// gets a fixed absolute root.
	if(System.getProperty("os.name").startsWith("Windows"))
        {
            String appData = Sys.getEnv("APPDATA");
            if(appData != null)
            {
		rootDir = appData + "\\DassaultSystemes\\MonitoringAgent";
	    }
	}
	else
	    {
                rootDir = "/var/DassaultSystemes/MonitoringAgent";
	    }
	// rootDir is still null here only on Windows when APPDATA is absent; java.io.tmpdir then
	// serves as the root.
	if(rootDir == null)
	    {
		rootDir = System.getProperty("java.io.tmpdir");
	    }
	return(rootDir);
    }

    public static final String getDefaultKeyStorePath()
    {
	String keyStorePath = null;
	String rootDir = getDefaultRootDir();
	if(rootDir != null)
	    {
		// For example, a root of /r on Linux yields /r/conf/MonitoringAgent.ks.
		keyStorePath = rootDir + File.separatorChar + "conf" + File.separatorChar + "MonitoringAgent.ks";
	    }
	return(keyStorePath);
    }


    public final static String getDefaultOutputFile()
    {
	String outputFile = null;
	String rootDir = getDefaultRootDir();
	if(rootDir != null)
	    {
		outputFile = rootDir + File.separatorChar + "Repository" + File.separatorChar + "MonitoringLog.cbe";
	    }
	return(outputFile);
    }

}
