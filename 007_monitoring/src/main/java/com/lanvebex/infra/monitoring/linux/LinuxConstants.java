/*
 * Holds the /proc root path and the meminfo path built from it, returned by static getters.
 */
package com.lanvebex.infra.monitoring.linux;

public final class LinuxConstants {
	
	private static String SLASH_PROC = "/proc";
	public static String MEMINFO = SLASH_PROC+"/meminfo";
	
	
	public static String getProcPath(){
		return SLASH_PROC;
	}
	
	public static String getMemInfoPath(){
		return MEMINFO;
	}

}
