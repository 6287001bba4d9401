/*
 * Reporting helpers: messages go to standard output and stack traces to standard error; nothing is
 * rethrown.
 */
package com.lanvebex.infra.archives;

public class Trace {


	public static void traceException(Exception e) {
		e.printStackTrace();
	}



	public static void traceException(Exception e, String message) {
		System.out.println(message);
		e.printStackTrace();
	}
	public static void traceError(String message) {
		System.out.println("error: "+message);
	}
}
