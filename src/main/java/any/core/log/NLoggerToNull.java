/*
 * Writer that discards everything; NLog picks it for channels turned off in config.
 */
package any.core.log;

class NLoggerToNull implements NLoggerAbstract {
	public NLoggerToNull() {
	}

	public void write(String log) {
	}

	public void writeln(String log) {
	}

	public void writeln() {
	}
}
