/*
 * Checks NServletValidChecker's guards through ServletHost. A request whose referer names another
 * host is refused as access, and one without a logged-in session is refused as session. Both
 * answer status 200 with an error body naming the path. Act.open is expected to pass both guards,
 * while list is checked by both.
 */
package any.core.service.servlet.util;

import static any.core.service.servlet.ServletHost.ACT;
import static any.core.service.servlet.ServletHost.brief;
import static any.core.service.servlet.ServletHost.get;
import static any.core.service.servlet.ServletHost.referer;
import static any.core.service.servlet.ServletHost.send;
import static org.junit.Assert.assertEquals;

import any.core.service.servlet.ServletHost;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class NServletValidCheckerTest {

	static final String LIST = ACT + "::list.ajax", OPEN = ACT + "::open.ajax";

	@BeforeClass
	public static void start() throws Exception {
		ServletHost.start();
	}

	@AfterClass
	public static void stop() throws Exception {
		ServletHost.stop();
	}

	@Test
	public void refererFromAnotherHostIsRefusedUnlessSkipped() throws Exception {
		String cookie = ServletHost.login();
		assertEquals("200 { type:\"access\", number:0, description:\"Invalid Access! : " + LIST + "\" }",
				brief(send("127.0.0.1", LIST + "?v=guard-access", cookie, "http://other.example/page")));
		// The same foreign referer is accepted for open.
		assertEquals("200 open", brief(send("127.0.0.1", OPEN, cookie, "http://other.example/page")));
	}

	@Test
	public void requestWithoutLoggedInUserIsRefusedUnlessSkipped() throws Exception {
		assertEquals("200 { type:\"session\", number:0, description:\"Invalid Session! : " + LIST + "\" }",
				brief(send("127.0.0.1", LIST + "?v=guard-session", null, referer())));
		assertEquals("200 open", get(OPEN, null));
		// A fresh login's cookie makes the same list call succeed.
		assertEquals("200 listed", get(LIST + "?v=guard-user", ServletHost.login()));
	}
}
