/*
 * scan loads name/value pairs from /proc/meminfo into this map; compute then adds and subtracts
 * stored values by name.
 */
package com.lanvebex.infra.proc;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.Scanner;

public class ProcMeminfo extends HashMap<String, Long> {

	public static String PROC_MEMINFO_PATH = "/proc/meminfo";

	public ProcMeminfo scan() {
		Scanner s = null;
		try {
			s = new Scanner(new File(PROC_MEMINFO_PATH));
			// Colons count as separators, so the name comes without its colon. nextLine then drops
			// the rest of the line, such as the unit.
			s.useDelimiter("[\\p{javaWhitespace}:]+");
			while (s.hasNextLine()) {
				// line format: MemTotal: 3145728 kB
				this.put(s.next(), s.nextLong());
				s.nextLine();
			}
		} catch (FileNotFoundException e) {
			// A missing file only prints the trace; scan still returns this map, unchanged.
			e.printStackTrace();
		} finally {
			if (s != null)
				s.close();
		}
		return this;
	}

	/**
	 * Cumule les valeurs séparées par des signes + ou -
	 */
	public long compute(String computestring) {
		long r = 0, f = 1;
		String[] values = computestring.split(" ");
		for (String w : values) {
			if (w.equals("+"))
				f = 1;
			else if (w.equals("-"))
				f = -1;
			else {
				Long longValue = this.get(w);
				// Unknown names add 0. With MemTotal 100 and MemFree 30, "MemTotal - MemFree"
				// gives 70.
				r += f * ((longValue == null) ? 0 :longValue);
			}
		}
		return r;
	}
}
