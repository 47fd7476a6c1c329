package any.core.log;

/**
 * Sink for log text. writeln ends the line; write does not.
 */
public abstract interface NLoggerAbstract {
	public abstract void write(String log);

	public abstract void writeln(String log);

	public abstract void writeln();
}
