/*
 * Writer contract shared by the console, null and two-writer loggers.
 */
package any.core.log;

public interface NLoggerAbstract {
	public void write(String log);

	public void writeln(String log);

	public void writeln();
}
