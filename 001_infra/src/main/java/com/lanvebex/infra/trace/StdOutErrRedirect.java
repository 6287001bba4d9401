/*
 * Replaces the JVM's standard output and error streams with streams that send printed values to an
 * SLF4J logger instead of the console. Values printed to standard output are logged at info level,
 * and values printed to standard error at error level. Each call to an overridden print or println
 * method becomes its own log entry.
 */
package com.lanvebex.infra.trace;

import java.io.PrintStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StdOutErrRedirect {
	public static final Logger _logger = LoggerFactory.getLogger(StdOutErrRedirect.class);
	
	static class RedirectStream extends PrintStream {
		/**
		 * Chooses the log level for every overridden method: true logs at error, false at info.
		 */
		private final boolean isErr;
		
		public RedirectStream(boolean isErr) {
			// The parent stream is whichever System.err or System.out is current at construction,
			// so calling the redirect method twice wraps the earlier redirect stream.
			super(isErr ? System.err : System.out);
			this.isErr = isErr;
		}
		
		/**
		 * A print without a newline still writes a whole log entry, so printing "a" then "b" gives
		 * two entries rather than one line "ab".
		 */
		public void print(boolean b) {
			if (isErr) {
				_logger.error(String.valueOf(b));
			} else {
				_logger.info(String.valueOf(b));
			}
		}

		public void print(char c) {
			if (isErr) {
				_logger.error(String.valueOf(c));
			} else {
				_logger.info(String.valueOf(c));
			}
		}

		public void print(int i) {
			if (isErr) {
				_logger.error(String.valueOf(i));
			} else {
				_logger.info(String.valueOf(i));
			}
		}

		public void print(long l) {
			if (isErr) {
				_logger.error(String.valueOf(l));
			} else {
				_logger.info(String.valueOf(l));
			}
		}

		public void print(float f) {
			if (isErr) {
				_logger.error(String.valueOf(f));
			} else {
				_logger.info(String.valueOf(f));
			}
		}

		public void print(double d) {
			if (isErr) {
				_logger.error(String.valueOf(d));
			} else {
				_logger.info(String.valueOf(d));
			}
		}

		public void print(char[] s) {
			if (isErr) {
				_logger.error(String.valueOf(s));
			} else {
				_logger.info(String.valueOf(s));
			}
		}

		public void print(String s) {
			if (isErr) {
				_logger.error(s);
			} else {
				_logger.info(s);
			}
		}

		public void print(Object obj) {
			if (isErr) {
				_logger.error(String.valueOf(obj));
			} else {
				_logger.info(String.valueOf(obj));
			}
		}

		/**
		 * An empty println still writes one log entry, with an empty message.
		 */
		public void println() {
			if (isErr) {
				_logger.error("");
			} else {
				_logger.info("");
			}
		}

		public void println(boolean x) {
			if (isErr) {
				_logger.error(String.valueOf(x));
			} else {
				_logger.info(String.valueOf(x));
			}
		}

		public void println(char x) {
			if (isErr) {
				_logger.error(String.valueOf(x));
			} else {
				_logger.info(String.valueOf(x));
			}
		}

		public void println(int x) {
			if (isErr) {
				_logger.error(String.valueOf(x));
			} else {
				_logger.info(String.valueOf(x));
			}
		}

		public void println(long x) {
			if (isErr) {
				_logger.error(String.valueOf(x));
			} else {
				_logger.info(String.valueOf(x));
			}
		}

		public void println(float x) {
			if (isErr) {
				_logger.error(String.valueOf(x));
			} else {
				_logger.info(String.valueOf(x));
			}
		}

		public void println(double x) {
			if (isErr) {
				_logger.error(String.valueOf(x));
			} else {
				_logger.info(String.valueOf(x));
			}
		}

		public void println(char x[]) {
			if (isErr) {
				_logger.error(String.valueOf(x));
			} else {
				_logger.info(String.valueOf(x));
			}
		}

		public void println(String x) {
			if (isErr) {
				_logger.error(x);
			} else {
				_logger.info(x);
			}
		}

		public void println(Object x) {
			if (isErr) {
				_logger.error(String.valueOf(x));
			} else {
				_logger.info(String.valueOf(x));
			}
		}

	};

	/**
	 * The new streams stay in place for the rest of the JVM run unless System.setOut or
	 * System.setErr is called again.
	 */
	public static void redirectOutAndErrorToSlf4j() {
		System.setOut(new RedirectStream(false));
		System.setErr(new RedirectStream(true));
	}
}
