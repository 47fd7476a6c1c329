/*
 * Checks that NLog channels obey the console and file flags of the home configuration. The file
 * test rewrites anyworks.xml, refreshes the configuration so NLog sees the new flags, and logs. It
 * then restores the file and refreshes again. The console test redirects System.out to a buffer.
 * Both expect each line to start with a bracketed timestamp with milliseconds.
 */
package any.core.log;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import any.core.config.NConfig;
import any.core.config.NConfigRefresher;
import any.core.config.NConfigTypes;
import any.util.file.NFileUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class NLogTest {
	/**
	 * This must be exactly the info block in the configuration file, because it is swapped by a
	 * plain string replace.
	 */
	static final String INFO_OFF = "<info><console>false</console><file>false</file></info>";

	static void write(File file, String text) throws Exception {
		FileOutputStream os = new FileOutputStream(file);
		os.write(text.getBytes("UTF-8"));
		os.close();
	}

	static String read(File file) throws Exception {
		// A log file that was never created reads as empty, so the negative assertions still work.
		return file.exists() ? NFileUtil.readAll(file) : "";
	}

	@Test
	public void fileFlagSendsLinesToHomeLog() throws Exception {
		File conf = new File(NConfig.CONFIG_HOME, "anyworks.xml");
		String original = NFileUtil.readAll(conf);
		// If the block text differed, the replace would change nothing and the test would log with
		// the flags unchanged.
		assertTrue(original.contains(INFO_OFF));
		// nanoTime makes the mark unique, so lines left in the same log by earlier runs cannot
		// match.
		String mark = "log3 " + System.nanoTime();
		try {
			write(conf, original.replace(INFO_OFF, "<info><console>false</console><file>true</file></info>"));
			NConfigRefresher.refresh(NConfigTypes.CONFIG, false);
			NLog.info.writeln(mark);
			NLog.debug.writeln(mark);
		} finally {
			write(conf, original);
			NConfigRefresher.refresh(NConfigTypes.CONFIG, false);
		}
		// This line is logged after the restore, so it must not reach info.log once the file flag
		// is false again.
		NLog.info.writeln(mark + " off");

		String info = read(new File(NConfig.HOME, "log/info.log"));
		assertTrue(info, info.matches("(?s).*\\[\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\\.\\d{3}\\] " + mark + "\\r?\\n.*"));
		assertFalse(info.contains(mark + " off"));
		// Only the info file flag was turned on, so debug lines must not land in debug.log.
		assertFalse(read(new File(NConfig.HOME, "log/debug.log")).contains(mark));
	}

	@Test
	public void consoleFlagPrintsLines() throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true, "UTF-8"));
		try {
			NLog.error.writeln("log3 error");
			NLog.system.writeln("log3 system");
		} finally {
			// System.out is put back even on failure; otherwise later tests would print into the
			// buffer.
			System.setOut(out);
		}
		String text = printed.toString("UTF-8");
		assertTrue(text, text.matches("(?s).*\\[[-\\d :.]{23}\\] log3 error\\r?\\n.*"));
		// The system channel is expected to have console output off in the test configuration.
		assertFalse(text, text.contains("log3 system"));
	}
}
