/*
 * Checks that NConfigRefresher reloads each section on demand. The test writes a config, a message
 * and a code-data file under NConfig.HOME, refreshes CONFIG, MESSAGE and CODE_DATA one at a time,
 * and reads each new value. It then deletes the files and refreshes ALL with printing on,
 * expecting the values to be gone and seven refresh lines on standard output.
 */
package any.core.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import any.core.message.NMessage;
import any.util.codedata.NCodeData;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;

import org.junit.After;
import org.junit.Test;

public class NConfigRefresherTest {
	private final File conf = new File(NConfig.HOME, "conf/refresh3.xml");
	private final File message = new File(NConfig.HOME, "message/rf3.properties");
	private final File codeData = new File(NConfig.HOME, "codedata/refresh3.xml");

	@After
	public void removeFiles() {
		conf.delete();
		message.delete();
		codeData.delete();
		// Refreshing after deletion also removes the test entries when an assertion failed
		// partway, so later tests see the normal state.
		NConfigRefresher.refresh(NConfigTypes.ALL, false);
	}

	static void write(File file, String text) throws Exception {
		FileOutputStream os = new FileOutputStream(file);
		// The bytes are always UTF-8, whatever the platform default.
		os.write(text.getBytes("UTF-8"));
		os.close();
	}

	@Test
	public void refreshReadsChangedFilesBySection() throws Exception {
		// Loads the configuration before the files exist, so the new values can only come from the
		// refreshes below.
		NConfig.getInstance();
		write(conf, "<refresh3><value>one</value></refresh3>");
		write(message, "rf3.id=새 값 {#1}");
		write(codeData, "<list><codeData name=\"/yn\"><code CODE=\"Y\"/></codeData></list>");

		NConfigRefresher.refresh(NConfigTypes.CONFIG, false);
		assertEquals("one", NConfig.getString("/refresh3/value"));
		NConfigRefresher.refresh(NConfigTypes.MESSAGE, false);
		// The placeholder {#1} is filled with the argument "x".
		assertEquals("새 값 x", new NMessage("rf3").get("rf3.id", "x").toString());
		NConfigRefresher.refresh(NConfigTypes.CODE_DATA, false);
		assertEquals("Y", NCodeData.getCodeDataXmlRows("/refresh3/yn").getString(0, "CODE"));

		conf.delete();
		message.delete();
		codeData.delete();
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// Captures standard output as UTF-8 so the refresh messages can be checked; the finally
		// block restores the real stream even if refresh throws.
		System.setOut(new PrintStream(printed, true, "UTF-8"));
		try {
			NConfigRefresher.refresh(NConfigTypes.ALL, true);
		} finally {
			System.setOut(out);
		}
		assertEquals("", NConfig.getString("/refresh3/value"));
		assertEquals("rf3.id", new NMessage("rf3").get("rf3.id").toString());
		assertEquals(NCodeData.TYPE_UNKNOWN, NCodeData.getCodeDataType("/refresh3/yn"));
		String text = printed.toString("UTF-8");
		assertTrue(text, text.contains("Configuration is refreshed! => " + NConfig.CONFIG_HOME));
		assertTrue(text, text.contains("CodeData is refreshed! => " + new File(NConfig.HOME, "codedata").getCanonicalPath()));
		// split with limit -1 keeps trailing empty pieces, so pieces minus one is the number of
		// occurrences, here 7.
		assertEquals(text, 7, text.split("is refreshed!", -1).length - 1);
	}
}
