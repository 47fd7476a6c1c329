/*
 * Checks that a page served through NJspServletService runs the act class and method named first
 * in the query string, as class::method, and commits its insert.
 */
package any.core.service.servlet;

import static any.core.service.servlet.ServletHost.get;
import static org.junit.Assert.assertEquals;

import any.core.service.common.SvcTable;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class NJspServletServiceTest {

	@BeforeClass
	public static void start() throws Exception {
		ServletHost.start();
	}

	@AfterClass
	public static void stop() throws Exception {
		ServletHost.stop();
	}

	@Test
	public void pageRunsTheActNamedFirstInTheQueryString() throws Exception {
		// The first query item has no value, and v is read by Act.list as an ordinary parameter.
		assertEquals("200 listed", get("/page.jsp?any.core.service.servlet.ServletHost$Act::list&v=jsp-ok", ServletHost.login()));
		assertEquals(1, SvcTable.count("jsp-ok"));
	}
}
