/*
 * Checks whether a process id appears as an entry name in the /proc directory listing, logging the
 * lookup at debug level.
 */
package com.lanvebex.infra.monitoring.linux;

import java.io.File;
import java.io.FilenameFilter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class is responsible for linux process helper methods
 */
public class LinuxProcess {
	
	static Logger logger = LoggerFactory.getLogger(LinuxProcess.class);

	public static boolean existsProcess(final String pid)
	{
		File aFile = new File(LinuxConstants.getProcPath(), pid);
		logger.debug("About to check existence of file: {}", aFile.getAbsolutePath());
		// The filter accepts only an entry named exactly pid, so the result is true when at least
		// one entry matches.
		boolean exist = new File("/proc").list(new FilenameFilter() {
		  public boolean accept(File dir, String name) {
		    return (name != null && name.equals(pid));
		  }
		}).length > 0;
		logger.debug("File exists: " + exist);    
		    
		return exist;
	}

}
