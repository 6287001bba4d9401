/* Stand-in for the platform's system utilities (com.matrixone.jsystem.util): elapsed milliseconds. */
package com.matrixone.jsystem.util;

public class Stopwatch {
	private long start = -1;
	private long elapsed = -1;

	public void start() {
		start = System.currentTimeMillis();
		elapsed = -1;
	}

	public void stop() {
		if (start >= 0)
			elapsed = System.currentTimeMillis() - start;
	}

	/** Milliseconds between start and stop, or -1 when the watch was not started and stopped. */
	public long getElapsed() {
		return elapsed;
	}
}
