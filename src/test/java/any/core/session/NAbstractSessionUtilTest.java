package any.core.session;

import static any.core.service.servlet.ServletHost.brief;
import static any.core.service.servlet.ServletHost.get;
import static any.core.service.servlet.ServletHost.login;
import static any.core.service.servlet.ServletHost.send;
import static org.junit.Assert.assertEquals;

import any.core.service.servlet.ServletHost;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class NAbstractSessionUtilTest {

	@BeforeClass
	public static void start() throws Exception {
		ServletHost.start();
	}

	@AfterClass
	public static void stop() throws Exception {
		ServletHost.stop();
	}

	@Test
	public void langCodeDebugModeAndUserIdInTheSession() throws Exception {
		// 127.0.0.1 is not under /anyworks/debug-mode, so the debug mode asked for is refused
		assertEquals("200 en false tester", get("/session?lang=EN", login()));
		// invalidate drops the session, or in debug mode the user info alone
		assertEquals("200 null false null", get("/session?lang=EN&out=1", login()));
		assertEquals("200 en true null", brief(send("127.0.0.2", "/session?lang=EN&out=1", login(), null)));
	}
}
