/*
 * Runs NAnyServletService through ServletHost's Jetty server, calling Act methods by a path of the
 * form class::method.ajax or .page. One login at class start supplies the session cookie that
 * every request sends. Each test then counts its value in svc_item to see whether the insert was
 * committed.
 */
package any.core.service.servlet;

import static any.core.service.servlet.ServletHost.ACT;
import static any.core.service.servlet.ServletHost.get;
import static org.junit.Assert.assertEquals;

import any.core.service.common.SvcTable;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class NAnyServletServiceTest {

	static String cookie;

	@BeforeClass
	public static void start() throws Exception {
		ServletHost.start();
		cookie = ServletHost.login();
	}

	@AfterClass
	public static void stop() throws Exception {
		ServletHost.stop();
	}

	@Test
	public void callsTheActMethodAndCommits() throws Exception {
		// Responses read as "status body", so "200 listed" is status 200 with the text that
		// Act.list printed.
		assertEquals("200 listed", get(ACT + "::list.ajax?v=any-ok", cookie));
		assertEquals(1, SvcTable.count("any-ok"));
	}

	@Test
	public void bizErrorRollsBackAndAnswersAjaxWithItsNumber() throws Exception {
		// An .ajax request answers with status 200, carrying the business error's type, number and
		// description in the body.
		assertEquals("200 { type:\"biz\", number:42, description:\"bad input\" }", get(ACT + "::fail.ajax?v=any-biz", cookie));
		assertEquals(0, SvcTable.count("any-biz"));
	}

	@Test
	public void nonAjaxErrorGivesStatus500() throws Exception {
		// A .page request hitting the same error answers 500 with an empty body.
		assertEquals("500", get(ACT + "::fail.page?v=any-page", cookie));
		assertEquals(0, SvcTable.count("any-page"));
	}
}
