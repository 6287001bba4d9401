/*
 * Attaches timing, memory and counter readings to the inherited event: stop after start adds
 * elapsed time as a measure, while the other methods add text elements under fixed keys.
 */
package com.lanvebex.infra.monitoring.model;

import com.matrixone.jsystem.util.Memory;
import com.matrixone.jsystem.util.Stopwatch;

public final class EventProbe extends Event {

	private static final String ELAPSED="Elapsed Time";
	private static final String MEMORY="Memory Used";
	private static final String COUNTER="Counter";
	
	private Stopwatch stopwatch=new Stopwatch();
	private long counter;

	public EventProbe() {}
	
	public void start() {
		stopwatch.start();
	}
	
	public void stop() {
		stopwatch.stop();
		long elapsed = stopwatch.getElapsed();
		// Skips recording when elapsed is -1.
		if(elapsed != -1) {
			addLongMeasure(ELAPSED, elapsed);
		}
	}

	public void memoryUsed() {
		addExtendedDataElement(MEMORY, Long.toString(Memory.getUsedMemory()));
	}
	
	public void increment() {
		counter++;
		addExtendedDataElement(COUNTER, Long.toString(counter));
	}
	
	public void decrement() {
		// Counter never goes below zero; at zero, nothing is added.
		if(counter>=1) {
			counter--;
			addExtendedDataElement(COUNTER, Long.toString(counter));
		}
	}

}
