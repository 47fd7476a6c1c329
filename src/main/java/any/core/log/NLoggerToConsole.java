/*
 * Writes log text to System.out, with or without a trailing newline.
 */
package any.core.log;

import java.io.PrintStream;

class NLoggerToConsole implements NLoggerAbstract {
	public NLoggerToConsole() {
	}

	public void write(String log) {
		writeLog(log, false);
	}

	public void writeln(String log) {
		writeLog(log, true);
	}

	public void writeln() {
		writeln("");
	}

	/**
	 * Synchronized so the text and newline from one call do not interleave with another call on
	 * this instance; a null log is dropped.
	 */
	private synchronized void writeLog(String log, boolean newLine) {
		if (log == null)
			return;
		PrintStream out = System.out;
		out.print(log);
		if (newLine)
			out.println();
	}
}
