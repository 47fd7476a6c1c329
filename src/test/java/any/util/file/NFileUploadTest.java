/*
 * Checks NFileUpload through a servlet whose query string names the upload policy. The result of
 * each upload, either an NFileUpload or the exception from its constructor, is kept in last for
 * the test thread. /progress prints the upload info the session holds; it works because WebHost
 * reuses the session cookie. Files land under jobs/util-upload below NConfig.HOME, which is
 * created before each test and removed after it.
 */
package any.util.file;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import any.core.config.NConfig;
import any.core.exception.NBizException;
import any.util.WebHost;
import any.util.file.uploadmonitor.NUploadInfo;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class NFileUploadTest {
	static WebHost web;
	/**
	 * volatile because it is set on the Jetty thread and read on the test thread after upload
	 * returns.
	 */
	static volatile Object last;
	final File repo = new File(NConfig.HOME, "jobs/util-upload");

	@BeforeClass
	public static void start() throws Exception {
		web = new WebHost().add("/upload", new HttpServlet() {
			protected void service(HttpServletRequest req, HttpServletResponse res) {
				// the query string names the policy: "none" for none
				String policy = req.getQueryString();
				try {
					last = policy.equals("none") ? new NFileUpload(req) : new NFileUpload(req, policy);
				} catch (Exception e) {
					// Keeping the exception lets tests assert on it, rather than seeing only an
					// error response.
					last = e;
				}
			}
		}).add("/progress", new HttpServlet() {
			protected void service(HttpServletRequest req, HttpServletResponse res) throws java.io.IOException {
				// Reads a fixed session attribute, which holds a value only after an upload in the
				// same session.
				res.getWriter().print(((NUploadInfo) req.getSession().getAttribute("ANYWORKS.CORE.SESSION.UPLOAD_INFO")).getJSON());
			}
		}).start();
	}

	@AfterClass
	public static void stop() throws Exception {
		web.stop();
	}

	@Before
	public void makeRepository() {
		repo.mkdirs();
	}

	@After
	public void removeRepository() throws Exception {
		// Reverse path order deletes children before their directories and removes repo itself,
		// which makeRepository creates again.
		Files.walk(repo.toPath()).sorted((a, b) -> b.compareTo(a)).forEach(p -> p.toFile().delete());
	}

	static String read(NFileUploadInfo info) throws Exception {
		return new String(Files.readAllBytes(new File(info.getUploadedFullPath()).toPath()), "UTF-8");
	}

	@Test
	public void defaultPolicyStoresFilesAndFieldsAndKeepsProgress() throws Exception {
		// The pairs give the fields title and memo and the files f1 and f2.
		web.upload("/upload?default", "title", "제목", "f1:a.txt", "hello", "memo", "m", "f2:사진.png", "png-bytes");
		NFileUpload up = (NFileUpload) last;
		assertEquals("제목", up.getParamData().getString(0, "title"));
		assertEquals("m", up.getParamData().getString(0, "memo"));
		assertEquals(2, up.getFileList().size());
		NFileUploadInfo a = (NFileUploadInfo) up.getFileList().get(0);
		NFileUploadInfo b = (NFileUploadInfo) up.getFileList().get(1);
		String month = new SimpleDateFormat("yyyyMM").format(new Date());
		// The default policy stores files under default/ followed by the current yyyyMM.
		assertEquals(new File(repo, "default/" + month).getCanonicalPath(), a.getUploadedPath());
		// A stored name is 17 digits, an underscore, 5 digits and the upper-cased extension; the
		// original name is kept separately.
		assertTrue(a.getUploadedName(), a.getUploadedName().matches("\\d{17}_\\d{5}\\.TXT"));
		assertTrue(b.getUploadedName(), b.getUploadedName().matches("\\d{17}_\\d{5}\\.PNG"));
		assertEquals("사진.png", b.getOriginalName());
		assertEquals("hello", read(a));
		assertEquals("png-bytes", read(b));
		up.deleteUploadedFile();
		assertFalse(new File(a.getUploadedFullPath()).exists());
		assertFalse(new File(b.getUploadedFullPath()).exists());

		// job 27: the session holds the progress of the upload
		String json = new String(web.send("/progress", null, null), "UTF-8");
		// totalRead 21 is the bytes of the four part contents: 6 for the UTF-8 title, 5 for hello,
		// 1 for m and 9 for png-bytes.
		assertTrue(json, json.matches("\\{\"fileIndex\":3,\"totalSize\":\\d+,\"totalRead\":21,\"elapsedTime\":\\d+,\"status\":\"done\"\\}"));
	}

	@Test
	public void filePolicyRenamesClashesAndKeepsToItsExtensions() throws Exception {
		web.upload("/upload?/util/keep", "f:a.txt", "one");
		// The same name a second time under /util/keep is stored as a(1).txt, and the first file
		// stays a.txt.
		web.upload("/upload?/util/keep", "f:a.txt", "two");
		NFileUploadInfo second = (NFileUploadInfo) ((NFileUpload) last).getFileList().get(0);
		assertEquals(new File(repo, "keep").getCanonicalPath(), second.getUploadedPath());
		assertEquals("a(1).txt", second.getUploadedName());
		assertEquals("two", read(second));
		assertEquals("one", new String(Files.readAllBytes(new File(repo, "keep/a.txt").toPath()), "UTF-8"));

		// b.png is outside the policy's extensions, so the whole upload fails with NBizException
		// and "ok" is not stored either; the folder keeps its two files.
		web.upload("/upload?/util/keep", "f:a.txt", "ok", "g:b.png", "no");
		assertTrue(((Exception) last).getMessage(), last instanceof NBizException);
		assertEquals(2, new File(repo, "keep").list().length);
	}

	@Test
	public void excludedExtensionIsRefused() throws Exception {
		// The default policy refuses EXE even in upper case, and nothing is written.
		web.upload("/upload?default", "f:run.EXE", "MZ");
		assertTrue(last instanceof NBizException);
		assertTrue(((Exception) last).getMessage().startsWith("Upload file is not avail"));
		assertEquals(0, repo.list().length);
	}

	@Test
	public void withoutPolicyFilesAreParsedButNotWritten() throws Exception {
		web.upload("/upload?none", "k", "v", "f:a.txt", "hello");
		NFileUpload up = (NFileUpload) last;
		// The one-argument constructor leaves policy null.
		assertNull(up.policy);
		assertEquals("v", up.getParamData().getString(0, "k"));
		NFileUploadInfo a = (NFileUploadInfo) up.getFileList().get(0);
		assertEquals("a.txt", a.getOriginalName());
		// Without a policy no stored name is assigned, and the content stays in the FileItem.
		assertNull(a.getUploadedName());
		assertEquals("hello", a.getFileItem().getString());
		assertEquals(0, repo.list().length);
	}
}
