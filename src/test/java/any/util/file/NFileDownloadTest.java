/*
 * Checks NFileDownload through a servlet that picks a case from its query parameters: a file path,
 * an in-memory stream with a name and length, a stream without a name, or a stream that fails on
 * read. Each call's result code goes into a queue, and the test thread takes it with result()
 * after send. All tests share one queue, so each request must be followed by one result() call, or
 * codes pair with the wrong request.
 */
package any.util.file;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import any.util.WebHost;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class NFileDownloadTest {
	/**
	 * The bytes the stream serves and the body the test expects.
	 */
	static final byte[] DATA = "stream data".getBytes(StandardCharsets.UTF_8);
	static WebHost web;
	/**
	 * A blocking queue carries the codes from Jetty's thread to the test thread.
	 */
	static final BlockingQueue<Short> results = new LinkedBlockingQueue<Short>();

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@BeforeClass
	public static void start() throws Exception {
		web = new WebHost().add("/download", new HttpServlet() {
			protected void service(HttpServletRequest req, HttpServletResponse res) {
				NFileDownload d = new NFileDownload(req, res);
				// This two-argument form passes no length.
				if (req.getParameter("broken") != null) d.download(new InputStream() {
					public int read() throws IOException {
						throw new IOException("broken");
					}
				}, "s.bin");
				else if (req.getParameter("path") == null) d.download(new ByteArrayInputStream(DATA), req.getParameter("noname") == null ? "s.bin" : null, DATA.length);
				else d.download(req.getParameter("path"));
				results.add(d.getResult());
			}
		}).start();
	}

	@AfterClass
	public static void stop() throws Exception {
		web.stop();
	}

	// the servlet hands its result over after the response is closed
	static short result() throws InterruptedException {
		// poll waits up to ten seconds and returns null on timeout, and unboxing that null to
		// short throws a NullPointerException.
		return results.poll(10, TimeUnit.SECONDS);
	}

	@Test
	public void downloadsFileWithItsNameAndBytes() throws Exception {
		File file = tmp.newFile("보고서 1.txt");
		Files.write(file.toPath(), "내용 bytes".getBytes(StandardCharsets.UTF_8));
		// The path is URL-encoded because the file name holds a space and non-ASCII text.
		byte[] body = web.send("/download?path=" + URLEncoder.encode(file.getPath(), "UTF-8"), null, null);
		assertEquals(NFileDownload.RESULT_SUCCESS, result());
		assertArrayEquals(Files.readAllBytes(file.toPath()), body);
		// Content-Length equals the file's size on disk.
		assertEquals(String.valueOf(file.length()), web.lastConnection.getHeaderField("Content-Length"));
		// the name goes out as MS949 bytes, its spaces as %20
		String disposition = web.lastConnection.getHeaderField("Content-Disposition");
		// The header's bytes are read back as ISO-8859-1 and decoded as MS949 to recover the name.
		assertEquals("attachment; filename=보고서%201.txt;", new String(disposition.getBytes("ISO-8859-1"), "MS949"));
	}

	@Test
	public void downloadsStreamWithLength() throws Exception {
		assertArrayEquals(DATA, web.send("/download", null, null));
		assertEquals(NFileDownload.RESULT_SUCCESS, result());
		assertEquals(String.valueOf(DATA.length), web.lastConnection.getHeaderField("Content-Length"));
		assertEquals("attachment; filename=s.bin;", web.lastConnection.getHeaderField("Content-Disposition"));
	}

	@Test
	public void missingFileOrNameStopsDownload() throws Exception {
		web.send("/download?path=" + URLEncoder.encode(tmp.getRoot() + "/none.txt", "UTF-8"), null, null);
		assertEquals(NFileDownload.RESULT_FILE_NOT_EXISTS, result());
		// Without a name nothing is written, so the body is empty.
		assertEquals(0, web.send("/download?noname=1", null, null).length);
		assertEquals(NFileDownload.RESULT_UNDEFINED_NAME, result());
		web.send("/download?broken=1", null, null);
		// A read failure ends as RESULT_UNKNOWN instead of escaping from the servlet.
		assertEquals(NFileDownload.RESULT_UNKNOWN, result());
	}
}
