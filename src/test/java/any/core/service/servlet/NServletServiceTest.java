/*
 * Checks that NServletService maps a *.do path to the action class it names, runs that class's
 * execute and commits. An unknown class is answered with a sys error body.
 */
package any.core.service.servlet;

import static any.core.service.servlet.ServletHost.ACT;
import static any.core.service.servlet.ServletHost.get;
import static org.junit.Assert.assertEquals;

import any.core.service.common.SvcTable;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class NServletServiceTest {

	@BeforeClass
	public static void start() throws Exception {
		ServletHost.start();
	}

	@AfterClass
	public static void stop() throws Exception {
		ServletHost.stop();
	}

	@Test
	public void runsTheActionClassNamedByThePath() throws Exception {
		String cookie = ServletHost.login();
		assertEquals("200 done", get(ACT + ".do?v=do-ok", cookie));
		assertEquals(1, SvcTable.count("do-ok"));
		// No class svc.None exists, so the reply is status 200 with the sys error body.
		assertEquals("200 { type:\"sys\", number:0, description:\"Action Class Not Found [svc.None]\" }", get("/svc.None.do", cookie));
	}
}
