/*
 * Keeps six shared NLogger channels in static fields and rebuilds them from NConfig whenever it
 * notifies its observers. The static block registers one NLog as an observer, and its constructor
 * runs init, so the fields are filled when the class loads. For each channel, boolean config
 * entries choose a console and a file writer, with a no-op writer for any that is off.
 */
package any.core.log;

import any.core.config.NConfig;

import java.util.Observable;
import java.util.Observer;

public class NLog implements Observer {
	public static NLogger debug;
	public static NLogger error;
	public static NLogger dbwrap;
	public static NLogger schedule;
	public static NLogger system;
	public static NLogger info;

	static {
		try {
			NConfig.getInstance().addObserver(new NLog());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private NLog() {
		init();
	}

	public void update(Observable o, Object arg) {
		init();
	}

	private static void init() {
		debug = getLogger("debug");
		error = getLogger("error");
		dbwrap = getLogger("dbwrap");
		schedule = getLogger("schedule");
		system = getLogger("system");
		info = getLogger("info");
	}

	private static NLogger getLogger(String logName) {
		return new NLogger(getAbstractLogger(logName, "console"), getAbstractLogger(logName, "file"));
	}

	private static NLoggerAbstract getAbstractLogger(String logName, String logType) {
		// Example key: /anyworks/log/trace-level/error/file.
		if (NConfig.getBoolean(
				new StringBuffer().append("/anyworks/log/trace-level/").append(logName).append("/").append(logType)
						.toString())) {
			return (logType.equals("file") ? new NLoggerToFile(logName) : new NLoggerToConsole());
		}
		return new NLoggerToNull();
	}
}
