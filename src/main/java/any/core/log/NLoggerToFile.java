package any.core.log;

import any.core.config.NConfig;
import any.util.etc.NCommonUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

/**
 * Appends to NConfig.HOME/log/<logName>.log in the configured charset, making the folder when
 * missing. Write failures are ignored, and a null log writes nothing.
 */
class NLoggerToFile implements NLoggerAbstract {
	private final String logName;

	public NLoggerToFile(String logName) {
		this.logName = logName;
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
	 * Synchronized on the class, since every instance for the same name appends to the same file.
	 */
	private void writeLog(String log, boolean newLine) {
		if (log == null)
			return;
		synchronized (NLoggerToFile.class) {
			Writer w = null;
			try {
				File folder = new File(NConfig.HOME, "log");
				folder.mkdirs();
				w = new OutputStreamWriter(new FileOutputStream(new File(folder, this.logName + ".log"), true), NConfig.getCharset());
				w.write(log);
				if (newLine)
					w.write(NCommonUtil.getLineSeparator());
			} catch (IOException e) {
			} finally {
				if (w != null) try { w.close(); } catch (IOException e) { }
			}
		}
	}
}
