package com.lanvebex.infra.proc;

import java.io.File;
import java.lang.management.ManagementFactory;

public class JVMUtil {
	
	/**
	 * Obtient l'identifiant du processus pour le JVM courant.
	 * @return Identifiant du processus.
	 */
	public static long getPID() {
		String processName = ManagementFactory.getRuntimeMXBean().getName();
		// The part before the first '@' of the runtime name is parsed as the pid; a non-numeric
		// prefix throws NumberFormatException.
		return Long.parseLong(processName.split("@")[0]);
	}
	
	/**
	 * Obtient le chemin d'accès au fichier d'exécution du JVM courant.
	 * @return Chemin d'accès au fichier d'exécution du JVM courant.
	 */
	public static String getJVMProcessPath() {
		// A '/' separator selects bin/java; any other separator selects bin/javaw.exe.
		File javaFile = new File( new File(System.getProperty("java.home"), "bin"),
				File.separatorChar == '/' ? "java" : "javaw.exe" );
		
		return javaFile.getAbsolutePath();
	}
	
}
